package io.quatevia.login.request

/**
 * A response body with nothing to read.
 */
class Empty
