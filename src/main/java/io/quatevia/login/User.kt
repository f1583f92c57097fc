/*
 * Holds a signed-in account's id, email, photo, access token and push token, and makes it
 * Parcelable so it can be passed between Android components. It can be built from an Identity plus
 * a UserInfo and token, or rebuilt from a Parcel by reading fields in the same order writeToParcel
 * writes them.
 */
package io.quatevia.login

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import io.quatevia.login.request.UserInfo

data class User (val id : String,
                 var email : String?,
                 var photoUri : Uri?,
                 val accessToken : String,
                 val fcmToken : String
) : Parcelable {
    /**
     * Reads in the exact order writeToParcel writes; a null string for any non-null field becomes
     * "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * The id and access token come from userInfo, while email and photo come from identity.
     */
    constructor(identity : Identity, userInfo : UserInfo, fcmToken : String) : this(
        userInfo.id,
        identity.email,
        identity.photoUrl,
        userInfo.token,
        fcmToken
    )

    /**
     * Order must match the Parcel constructor, or fields are read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(email)
        parcel.writeParcelable(photoUri, flags)
        parcel.writeString(accessToken)
        parcel.writeString(fcmToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }


}
