package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.share.mvpsdk.helper.RetrofitCreateHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import quamemex.shunzhi.com.net.quamemex.fragment.MainNativeFragment;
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
        // The network state a device broadcasts (sticky); the feed loads when it arrives.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopServer() {
        System.clearProperty(RetrofitCreateHelper.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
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

    /** Types the account into the login screen, signs in and starts the screen it goes on to. */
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
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
