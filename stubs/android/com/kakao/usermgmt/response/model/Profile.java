// Stand-in for the Kakao SDK's Profile (the Kakao SDK is not on Maven Central): a Kakao account's
// profile.
package com.kakao.usermgmt.response.model;

public class Profile {
    private final String profileImageUrl;

    public Profile(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
