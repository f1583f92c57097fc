// Stand-in for the Kakao SDK's UserAccount (the Kakao SDK is not on Maven Central): the email and
// profile of a Kakao account.
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;
    private final Profile profile;

    public UserAccount(String email, Profile profile) {
        this.email = email;
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public Profile getProfile() {
        return profile;
    }
}
