// Stand-in for the NetEase IM SDK's CustomNotification (SDK not usable here): a notification pushed to
// the client; the app's observer reads nothing of it.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
}
