// Stand-in for the NetEase IM SDK's Observer (SDK not usable here: native libraries, NetEase servers):
// hears the events it is registered for.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
