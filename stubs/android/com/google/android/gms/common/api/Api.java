// Stand-in for Play services' Api (com.google.android.gms.common.api.Api), which needs the Play
// services app: an API that a GoogleApiClient is built with; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
