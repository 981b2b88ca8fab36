/*
 * Broadcast receiver subclass whose onReceive leaves the received context and intent untouched.
 */
package com.share.mvpsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
