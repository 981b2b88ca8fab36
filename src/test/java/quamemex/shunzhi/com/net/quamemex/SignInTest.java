/*
 * Checks sign-in against the seed account, and what happens when the IM client reports a kick-out.
 * A wrong password leaves the login screen open with a toast and no next screen. A right password
 * stores the password. A KICKOUT status shows a toast and starts LoginActivity from the
 * application, with the account filled in and the password empty. It also clears the saved
 * password and the stored account, so the next launch stays on the login form until a new sign-in
 * clears the kick-out flag.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quamemex.shunzhi.com.net.quamemex.activity.LoginActivity;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void aWrongPasswordStaysTheSeedAccountSignsInAndAKickOutGoesBackToLogin() throws Exception {
        final Activity login = launch();
        ((EditText) login.findViewById(R.id.et_account)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // The toast arrives with the server's reply. idle() then runs any queued work before
        // checking that no screen was started.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        signIn(login, ACCOUNT, PASSWORD);
        assertEquals(PASSWORD, Contants.getInstance().getLoginPwd());
        // Pushes a KICKOUT status to the IM client. idle() runs the work it queues on the main
        // looper.
        NIMClient.updateStatus(StatusCode.KICKOUT);
        idle();
        assertEquals("账号已在其他设备上登录", ShadowToast.getTextOfLatestToast());
        // The login screen is started from the application, so it is read from the application's
        // shadow rather than an activity's.
        Intent next = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity back = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(ACCOUNT, ((EditText) back.findViewById(R.id.et_account)).getText().toString());
        assertEquals("", ((EditText) back.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void aSavedPasswordSignsInAtOnceUntilAKickOutClearsIt() throws Exception {
        startAndSignIn();
        // Restarting with the saved password signs in directly, and the preferences hold the
        // account.
        HomeFeedTest.restart();
        assertEquals("T1001", MyApp.getInstance().getSharedPreferences("info", Context.MODE_PRIVATE).getString("account", null));

        NIMClient.updateStatus(StatusCode.KICKOUT);
        idle();
        // The login intent the kick-out started is consumed so it does not linger.
        shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertTrue(MyApp.getInstance().getNimManager().isKickout);
        assertEquals("", Contants.getInstance().getLoginPwd());
        assertEquals("", MyApp.getInstance().getSharedPreferences("info", Context.MODE_PRIVATE).getString("account", null));
        Activity login = launch();
        idle();
        // With the password cleared, launching shows the login form and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        // signing in again logs into the IM client, whose new status ends the kick-out
        signIn(login, ACCOUNT, PASSWORD);
        idle();
        assertFalse(MyApp.getInstance().getNimManager().isKickout);
    }
}
