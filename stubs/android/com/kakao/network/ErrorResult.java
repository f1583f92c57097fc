// Stand-in for the Kakao SDK's ErrorResult (the Kakao SDK is not on Maven Central): why a Kakao
// API request failed.
package com.kakao.network;

public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
