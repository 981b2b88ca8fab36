package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app (README): the back-end replacement on a local port, the launcher activity under
 * Robolectric with the server setting pointing at it, and a picture of its screen in
 * target/start-login.png. With -Dstart.signIn=true it puts a record on the replacement, signs in
 * with the seed account and saves the feed to target/start-feed.png.
 * Not a test: run it by name (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity login = launch();
        idle();
        save(login, "target/start-login.png");
        if (Boolean.getBoolean("start.signIn")) {
            post("/api/EasyWork/NewAddBehavioralRecord", "{\"recordType\":0,\"objectIds\":\"12\",\"lableIds\":\"15\","
                    + "\"sceneID\":\"31\",\"checkId\":\"T1001\",\"schoolId\":\"1\",\"describe\":\"课堂表现很好\",\"remarkPeople\":\"张老师\"}");
            MainActivity main = signIn(login, ACCOUNT, PASSWORD);
            waitFor(() -> main.findViewById(R.id.recycleView).getVisibility() == View.VISIBLE);
            idle();
            save(main, "target/start-feed.png");
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(path).getAbsolutePath());
    }
}
