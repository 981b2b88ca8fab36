// Stand-in for the NetEase IM SDK's LoginInfo (SDK not usable here): account and token of a sign-in.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    @Override
    public String toString() {
        return "LoginInfo{account='" + account + "'}";
    }
}
