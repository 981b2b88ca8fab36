// Stand-in for the NetEase IM SDK's AbortableFuture (SDK not usable here): a request under way; its
// outcome goes to the callback set here.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
