/*
 * Dialog offering a new version, filled from the version name, size and update text given to the
 * constructor. onCreate inflates the layout, puts the three strings into their text views and
 * sends clicks on both buttons to onClick. onClick dismisses first and then calls clickSure for
 * the confirm button or clickCancel for any other view.
 */
package quamemex.shunzhi.com.net.quamemex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import quamemex.shunzhi.com.net.quamemex.R;

/**
 * 新版本提示框; 两个按钮都会先关闭对话框再回调
 */
public class MyVersionDialog extends Dialog implements View.OnClickListener {

    public interface OnCustomDialogListener {
        void clickSure();

        void clickCancel();
    }

    private String versionName;
    private String apkSize;
    private String updateContent;
    private OnCustomDialogListener listener;

    /**
     * themeResId is passed straight to Dialog to style the window; the strings are stored and only
     * read in onCreate, when the dialog is first built.
     */
    public MyVersionDialog(Context context, String versionName, String apkSize, String updateContent, int themeResId, OnCustomDialogListener listener) {
        super(context, themeResId);
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.updateContent = updateContent;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);
        ((TextView) findViewById(R.id.tv_version_name)).setText(versionName);
        ((TextView) findViewById(R.id.tv_apk_size)).setText(apkSize);
        ((TextView) findViewById(R.id.tv_update_content)).setText(updateContent);
        findViewById(R.id.btn_update_sure).setOnClickListener(this);
        findViewById(R.id.btn_update_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Any view other than the confirm button counts as cancel.
        if (view.getId() == R.id.btn_update_sure) {
            listener.clickSure();
        } else {
            listener.clickCancel();
        }
    }
}
