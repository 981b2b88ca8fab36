// Stand-in for the NetEase IM SDK's NIMClient (SDK not usable here: its native libraries and NetEase's
// servers): a plain in-process sign-in service. login accepts the account and reports LOGINED; the
// registered observers hear each status, also one fed from outside through updateStatus (e.g. KICKOUT
// when the account signs in elsewhere). Every callback comes on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NIMClient {
    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();

    private static final AuthService AUTH = new AuthService() {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            updateStatus(StatusCode.LOGINING);
            updateStatus(StatusCode.LOGINED);
            return new AbortableFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(info);
                        }
                    });
                }
            };
        }
    };

    private static final AuthServiceObserver AUTH_OBSERVER = new AuthServiceObserver() {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }
    };

    private static final MsgServiceObserve MSG_OBSERVER = new MsgServiceObserve() {
        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            observe(notificationObservers, observer, register);
        }
    };

    private NIMClient() {
    }

    /**
     * Starts the client for this application; observers of an earlier one are dropped. A saved
     * sign-in (info) and SDK options are not taken: the app passes none.
     */
    public static void init(Context context, LoginInfo info, Object options) {
        statusObservers.clear();
        notificationObservers.clear();
    }

    /** AuthService, AuthServiceObserver or MsgServiceObserve */
    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return service.cast(AUTH);
        } else if (service == AuthServiceObserver.class) {
            return service.cast(AUTH_OBSERVER);
        } else if (service == MsgServiceObserve.class) {
            return service.cast(MSG_OBSERVER);
        }
        throw new IllegalArgumentException("no such service: " + service.getName());
    }

    /** The service's side: tells every online status observer the new status. */
    public static void updateStatus(final StatusCode status) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : statusObservers) {
                    observer.onEvent(status);
                }
            }
        });
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
