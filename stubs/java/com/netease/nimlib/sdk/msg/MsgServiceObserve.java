// Stand-in for the NetEase IM SDK's MsgServiceObserve (SDK not usable here): custom notification events.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public interface MsgServiceObserve {
    /** register true adds the observer, false removes it */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
