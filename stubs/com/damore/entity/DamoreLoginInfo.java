/* Part of the stand-in for the publisher's Damore SDK: a sign-in's result, -1 when it succeeded,
 * 1000 with an ErrorInfo when it failed. */
package com.damore.entity;

public class DamoreLoginInfo {
    private final int resultCode;
    private final ErrorInfo errorInfo;
    private final String ck;
    private final String time;
    private final String passport;
    private final String sitecode;
    private final String version;

    public DamoreLoginInfo(int resultCode, ErrorInfo errorInfo, String ck, String time,
                           String passport, String sitecode, String version) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.ck = ck;
        this.time = time;
        this.passport = passport;
        this.sitecode = sitecode;
        this.version = version;
    }

    public int getResultCode() { return resultCode; }
    public ErrorInfo getErrorInfo() { return errorInfo; }
    public String getCk() { return ck; }
    public String getTime() { return time; }
    public String getPassport() { return passport; }
    public String getSitecode() { return sitecode; }
    public String getVersion() { return version; }
}
