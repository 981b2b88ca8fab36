// Stand-in for the NetEase IM SDK's StatusCode (SDK not usable here): the client's online status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    /** the network is gone */
    NET_BROKEN,
    /** the account signed in on another device */
    KICKOUT
}
