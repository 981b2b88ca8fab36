/*
 * Frame layout that plays the record sound from SoundPoolUtils each time performClick runs, then
 * does the normal click handling.
 */
package quamemex.shunzhi.com.net.quamemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import quamemex.shunzhi.com.net.quamemex.utils.SoundPoolUtils;

/**
 * 点击时播放提示音的 FrameLayout, 点击和长按照常交给监听
 */
public class FrameWithMusic extends FrameLayout {

    public FrameWithMusic(Context context) {
        super(context);
    }

    public FrameWithMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The sound comes before the click listener runs, and since it is tied to performClick, a
        // long press on its own does not play it.
        SoundPoolUtils.getInstance(getContext()).playRecordSound();
        return super.performClick();
    }
}
