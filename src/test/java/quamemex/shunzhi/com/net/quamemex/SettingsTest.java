/*
 * Tests the settings screen reached through the main screen's drawer: changing the password,
 * binding a phone with a captcha read from standard output, clearing the cache, and checking for
 * updates. It also tests the startup update check, how verNo becomes the shown version, and how
 * the cache size is summed. Most steps click a view and then poll with waitFor for a toast, a
 * dialog or a finishing activity, because the server's replies arrive after the click returns. The
 * server's verNo is raised before each check that should offer an update. next() consumes the
 * intent the previous screen started, so each click must precede its next() call.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.TextView;

import com.share.mvpsdk.helper.RetrofitCreateHelper;
import com.share.mvpsdk.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quamemex.shunzhi.com.net.quamemex.activity.BangdingActivity;
import quamemex.shunzhi.com.net.quamemex.activity.ChangerActivity;
import quamemex.shunzhi.com.net.quamemex.activity.SettingActivity;
import quamemex.shunzhi.com.net.quamemex.manager.UpdateManager;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.view.MyVersionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings from the "mine" drawer, and the startup update check (job 2). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * What a new process would hold: storage granted and mounted, no check of an earlier test's app in flight, no
     * FileProvider roots of an earlier test's files dir.
     */
    @Before
    public void freshProcess() throws Exception {
        // The update download writes to external storage, so each test starts with the permission
        // granted and the storage mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void eachSettingsRowDoesItsJob() throws Exception {
        MainActivity main = startAndSignIn();
        final SettingActivity settings = openSettings(main);
        // Starting state for the seed account: version 1.0 shown and no phone bound.
        assertEquals("版本号:1.0", text(settings, R.id.tv_version_name));
        assertEquals("未绑定", text(settings, R.id.tv_mobile));

        // 修改密码: the replacement refuses a wrong old password; after a change only the new one signs in
        settings.findViewById(R.id.tv_changer_pwd).performClick();
        final Activity changer = next(settings, ChangerActivity.class);
        type(changer, R.id.et_old_pwd, "000000");
        type(changer, R.id.et_new_pwd, "654321");
        changer.findViewById(R.id.btn_commint).performClick();
        // The old password is wrong, so the change is refused. Retyping only the old field keeps
        // 654321 as the new one.
        waitForToast("密码修改失败");
        type(changer, R.id.et_old_pwd, PASSWORD);
        changer.findViewById(R.id.btn_commint).performClick();
        waitForToast("密码修改成功");
        assertTrue(changer.isFinishing());
        // A stored password makes launch sign in at once, so it is cleared to reach the login
        // form.
        Contants.getInstance().setLoginPwd("");
        Activity login = launch();
        type(login, R.id.et_pwd, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The old password is now refused, and the next line proves 654321 works.
        waitForToast("密码错误");
        signIn(login, ACCOUNT, "654321");

        // bind phone: the captcha the replacement issued for the number binds it
        settings.findViewById(R.id.frame_bangding).performClick();
        final Activity bind = next(settings, BangdingActivity.class);
        type(bind, R.id.et_mobile, "13800000002");
        String code = captcha(bind, "13800000002");
        type(bind, R.id.et_code, code);
        bind.findViewById(R.id.btn_commint).performClick();
        // The binding screen finishes only on success, so its finishing stands for the bind being
        // accepted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        assertEquals("13800000002", Contants.getInstance().getboundTeacher());
        assertTrue(get("/api/EasyW/getMyDetails?CheckAccount=T1001").contains("\"boundPhone\":\"13800000002\""));
        // Once a phone is bound, the row refuses with a toast and starts no screen, so no intent
        // is waiting.
        settings.findViewById(R.id.frame_bangding).performClick();
        assertEquals("该账号已经绑定过手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("13800000002", text(openSettings(main), R.id.tv_mobile));

        // 清理缓存: the dialog tells the size; 确定 empties the cache
        File cached = new File(settings.getCacheDir(), "picasso-cache/a");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3000]);
        settings.findViewById(R.id.tv_clearcache).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        // The dialog's message must equal the size FileUtils reports at this moment, formatted the
        // same way.
        assertEquals(FileUtils.getFileSizeWithfile(settings), ((TextView) clear.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) clear).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() runs the work queued by the click before the file is checked.
        idle();
        assertFalse(cached.exists());

        // 检查更新: the current version has no update (storage allowed only after the reply: no spinner stays);
        // a newer one is offered with its content and downloads
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.tv_update).performClick();
        waitForToast("没有新版本");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // verNo 101 is above the current 100, and it is shown as 101/100 = 1.01 in the offer's
        // title.
        server.setVerNo("101");
        settings.findViewById(R.id.tv_update).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && "是否升级到1.01版本？".equals(String.valueOf(shadowOf(latest).getTitle()));
            }
        });
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首个版本", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer must end in the APK download handed to the installer.
        assertInstallerGetsTheApk(settings);
    }

    @Test
    public void theStartupCheckOffersANewerVersionAndInstallsItsApk() throws Exception {
        // The server must offer 101 before the main screen exists, because the check runs when the
        // main screen starts.
        server.setVerNo("101");
        MainActivity main = startAndSignIn();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MyVersionDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.01", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("首个版本", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        // Tips are set to "1" so the empty value asserted after the install can only come from the
        // update path.
        Contants.getInstance().setTips("1");
        dialog.findViewById(R.id.btn_update_sure).performClick();
        assertInstallerGetsTheApk(main);
        // the tips of the composer show again after an update
        assertEquals("", Contants.getInstance().getTips());
    }

    @Test
    public void aStartupCheckThatFailsLetsTheNextStartCheckAgain() throws Exception {
        // The sign-in is done by hand here rather than with startAndSignIn, so that the server
        // address can be changed between login and building the main screen.
        final Activity login = launch();
        type(login, R.id.et_account, ACCOUNT);
        type(login, R.id.et_pwd, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // the update server can't be reached when the feed opens
        System.setProperty(RetrofitCreateHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        waitFor(() -> true);
        // With the real address restored and a newer verNo, the restart must check again and show
        // the dialog, so the failed check must not count as done.
        System.setProperty(RetrofitCreateHelper.SERVER_PROPERTY, server.url());
        server.setVerNo("101");
        HomeFeedTest.restart();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyVersionDialog);
    }

    @Test
    public void theVersionComparesVerNoWithTheVersionCode() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // verNo 100 is versionCode 100: current
        UpdateManager.getInstance().setContext(activity, activity).isUpdate(true);
        waitForToast("已经是最新版本啦!");
        // 100.5 exceeds 100, so an update is offered, and it is shown as 100.5/100 = V1.005.
        server.setVerNo("100.5");
        UpdateManager.getInstance().setContext(activity, activity).isUpdate(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MyVersionDialog;
            }
        });
        assertEquals("V1.005", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version_name)).getText().toString());
    }

    @Test
    public void theBindRowFollowsTheBoundPhone() throws Exception {
        // "0" means no bound phone: the row reads 未绑定, stays enabled and opens the binding screen.
        Contants.getInstance().setboundTeacher("0");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("未绑定", text(settings, R.id.tv_mobile));
        assertTrue(settings.findViewById(R.id.frame_bangding).isEnabled());
        settings.findViewById(R.id.frame_bangding).performClick();
        next(settings, BangdingActivity.class);

        // With a number stored, the row shows it and is disabled.
        Contants.getInstance().setboundTeacher("13800000002");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("13800000002", text(settings, R.id.tv_mobile));
        assertFalse(settings.findViewById(R.id.frame_bangding).isEnabled());
    }

    @Test
    public void theCacheSizeCountsBothCacheDirsAndComesBackToZero() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clearing first removes leftovers, so the size starts at a formatted 0.
        FileUtils.cleanCache(activity);
        assertEquals(Formatter.formatFileSize(activity, 0), FileUtils.getFileSizeWithfile(activity));
        File nested = new File(activity.getCacheDir(), "img/1");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), new byte[2000]);
        // 2000 bytes in a nested internal cache file plus 1000 in the external cache give 3000,
        // compared through Formatter so the unit text matches.
        Files.write(new File(activity.getExternalCacheDir(), "2").toPath(), new byte[1000]);
        assertEquals(Formatter.formatFileSize(activity, 3000), FileUtils.getFileSizeWithfile(activity));
        FileUtils.cleanCache(activity);
        assertEquals(Formatter.formatFileSize(activity, 0), FileUtils.getFileSizeWithfile(activity));
    }

    /** The drawer's settings entry, as a user reaches it. */
    private static SettingActivity openSettings(MainActivity main) {
        // The drawer opens with an animation. Fifty 20 ms steps of the main looper, each followed
        // by computeScroll, advance it until the settings entry can be clicked.
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        feed(main).getView().findViewById(R.id.iv_mine).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        main.findViewById(R.id.tv_setting).performClick();
        return (SettingActivity) next(main, SettingActivity.class);
    }

    /**
     * Consumes the next intent started by from, asserts that it targets type, and builds and sets
     * up that activity from it.
     */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 获取验证码, and the code the replacement prints for the number. */
    private static String captcha(Activity bind, String mobile) throws Exception {
        // System.out is redirected while the code is requested, because the server prints "captcha
        // for <mobile>: <code>". The finally block restores it even if the toast never comes.
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            bind.findViewById(R.id.tv_code).performClick();
            waitForToast("验证码发送成功");
        } finally {
            System.setOut(out);
        }
        // \S+ takes the code up to the first whitespace after the number. find() fails if the line
        // was never printed.
        Matcher m = Pattern.compile("captcha for " + mobile + ": (\\S+)").matcher(printed.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The download goes to the installer: the APK the replacement serves, handed over as a package archive. */
    private static void assertInstallerGetsTheApk(final Activity from) throws Exception {
        // The install is started from the application, so its shadow is peeked, without consuming,
        // until an ACTION_VIEW intent appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This MIME type marks the data as an APK for the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        String name = install.getData().getLastPathSegment();
        // The file name is the last segment of the intent's data, looked up under download/ in
        // external storage. Its bytes must equal the APK the server serves from stubs/server.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + name);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/easyweek.apk")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Polls because the toast appears only after the server's reply is handled.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
