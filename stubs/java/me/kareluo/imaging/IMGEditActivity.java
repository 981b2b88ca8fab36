// Stand-in for the kareluo image editor (library not served): it has no editing tools; it saves the
// image it was given (extra IMAGE_URI) to the requested path (extra IMAGE_SAVE_PATH) and returns
// RESULT_OK, or RESULT_CANCELED when the image can't be read or written.
package me.kareluo.imaging;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IMGEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
        String savePath = getIntent().getStringExtra("IMAGE_SAVE_PATH");
        int result = RESULT_CANCELED;
        if (uri != null && savePath != null) {
            // read whole first: the save path may be the image itself
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    image.write(buffer, 0, n);
                }
                File file = new File(savePath);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    image.writeTo(out);
                }
                result = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        finish();
    }
}
