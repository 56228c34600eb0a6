/* Part of the stand-in for the publisher's Damore SDK: why a sign-in failed. */
package com.damore.entity;

public class ErrorInfo {
    private final String errorString;

    public ErrorInfo(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
