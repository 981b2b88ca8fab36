// Stand-in for the maker's umeng_share module (a share SDK wrapper, not available): hands the title,
// text and link to Android's share sheet (ACTION_SEND).
package shunzhi.com.net.umeng_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShareUtils {
    private final Context context;

    private ShareUtils(Context context) {
        this.context = context;
    }

    public static ShareUtils newInstance(Context context) {
        return new ShareUtils(context);
    }

    public void shareWithUrl(String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
