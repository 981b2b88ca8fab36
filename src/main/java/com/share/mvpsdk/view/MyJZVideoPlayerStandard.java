/*
 * Customizes the standard cn.jzvd video player. It consumes all touch input and hides the bottom
 * progress bar while playing or seeking. After playback finishes, it shows the paused controls
 * without the bottom container. On completion, it removes any tiny floating player from the
 * hosting activity's content view. Each override calls the superclass first, so the library's own
 * state handling runs before these UI changes.
 */
package com.share.mvpsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.R;

public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {
    private int currentIndex = 1;
    private int counts = 0;
    PlayComplete playComplete = null;

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true without calling super, so the superclass touch handling is skipped and every
     * event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        Log.d("8888888", "onStartTrackingTouch");
        bottomProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        changeUiToPlayingClear();
        bottomProgressBar.setVisibility(View.GONE);
        Log.d("8888888", "onStatePlaying");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        changeUiToPauseShow();
        bottomContainer.setVisibility(View.GONE);
        Log.d("8888888", "onAutoCompletion");
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Log.d("8888888", "onCompletion");

        cancelDismissControlViewTimer();
        // Looks up the tiny player by the library's id inside the activity's content root; if none
        // is found, nothing is removed.
        ViewGroup vp = (JZUtils.scanForActivity(getContext())).findViewById(android.R.id.content);
        final JZVideoPlayer tinyJzvd = vp.findViewById(R.id.jz_tiny_id);
        if (tinyJzvd != null) {
            vp.removeView(tinyJzvd);
            if (tinyJzvd.textureViewContainer != null) {
                // The shared texture view is detached from the tiny player's container, since an
                // Android view can have only one parent and must be free before it is attached
                // elsewhere.
                tinyJzvd.textureViewContainer.removeView(JZMediaManager.textureView);
            }
        }

    }

    public void setCount(int count) {
        this.counts = count;
    }


    public void setPalyComplete(PlayComplete palyComplete) {
        this.playComplete = palyComplete;
    }


    /**
     * Receives a position through complete; an implementation is stored by setPalyComplete.
     */
    public interface PlayComplete {
        void complete(int position);
    }


}
