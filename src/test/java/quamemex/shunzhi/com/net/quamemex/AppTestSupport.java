package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.squareup.picasso.PicassoProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import quamemex.shunzhi.com.net.quamemex.activity.AddRecoderActivity;
import quamemex.shunzhi.com.net.quamemex.fragment.MainNativeFragment;
import quamemex.shunzhi.com.net.quamemex.manager.UpdateManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import stubserver.EvalueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: a fresh back-end replacement per test with the server setting
 * pointed at it, the app's start from its launcher intent, and signing in with the seed account.
 */
public abstract class AppTestSupport {

    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "123456";

    protected EvalueServer server;

    @Before
    public void startServer() throws Exception {
        server = EvalueServer.start(0);
        System.setProperty(RetrofitCreateHelper.SERVER_PROPERTY, server.url());
        // Contants keeps the SharedPreferences of the first Application it saw; each test has a new one.
        for (String name : new String[]{"contants", "sharedPreferences"}) {
            Field field = Contants.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // What a new process has and Robolectric keeps from the test before: the manifest's
        // providers (Picasso's), FileProvider's roots of the old files folder, the app's statics.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
        UpdateManager.getInstance().ischeckingForUpdate = false;
        AddRecoderActivity.objectIds = "";
        // RxHelper subscribes on the io scheduler; run there, a request would reach OkHttp's
        // dispatcher only some time after the screen made it, and waitFor could not see it in flight.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        // The network state a device broadcasts (sticky); the feed loads when it arrives.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopServer() {
        System.clearProperty(RetrofitCreateHelper.SERVER_PROPERTY);
        RxJavaPlugins.reset();
        server.stop();
    }

    /**
     * Runs the main looper until, after it has run, no request is in flight, no reply waits on it
     * and the condition holds (replies come from OkHttp's threads, and a reply's callback may start
     * the next request, so a late one would otherwise land after the check).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        Dispatcher requests = RetrofitCreateHelper.getOkHttpClient().dispatcher();
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // a call posts its reply before it counts as finished, so a quiet count sees it queued
            boolean quiet = requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0;
            if (quiet && shadowOf(Looper.getMainLooper()).isIdle() && condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** A field that the code or the replacement keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        return field(owner, owner.getClass(), name);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        for (; ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** A GET to the replacement, as its body. */
    protected String get(String path) throws Exception {
        return read(new URL(server.url() + path).openConnection());
    }

    /** A POST to the replacement of a JSON body or a form, as its body. */
    protected String post(String path, String body) throws Exception {
        URLConnection connection = new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(URLConnection connection) throws Exception {
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The launcher activity, started as the system starts it. */
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /**
     * Types the account into the login screen, signs in, starts the screen it goes on to and waits
     * until that screen's own start-up requests are answered, so no late reply meets the test's next step.
     */
    public static MainActivity signIn(final Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> true);
        return main;
    }

    /** From the app's start to the feed of the seed account. */
    public static MainActivity startAndSignIn() throws Exception {
        return signIn(launch(), ACCOUNT, PASSWORD);
    }

    public static MainNativeFragment feed(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainNativeFragment) {
                return (MainNativeFragment) fragment;
            }
        }
        throw new AssertionError("no feed");
    }
}
