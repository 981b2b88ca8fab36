// Stand-in for the XRefreshLayout library (not served): a FrameLayout around one scrolling child.
// Pulling down at its top asks for a refresh, pulling up at its end for more; completeRefresh() ends it.
package com.lxj.xrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private final int touchSlop;
    private float downY;
    /** 1 下拉刷新, -1 上拉加载, 0 none */
    private int pulling;
    private boolean refreshing;

    public XRefreshLayout(Context context) {
        this(context, null);
    }

    public XRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load: the content moves back and a new pull is taken. */
    public void completeRefresh() {
        refreshing = false;
        pulling = 0;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev);
    }

    /** Follows DOWN/MOVE; true once a pull has started (down at the top or up at the end). */
    private boolean pull(MotionEvent ev) {
        if (refreshing || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            float dy = ev.getY() - downY;
            View content = getChildAt(0);
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pull(ev)) {
            // keeps the gesture (DOWN) until it turns into a pull or ends
            return !refreshing && getChildCount() > 0;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                // the content follows half the finger; a pull of a quarter of the height counts
                if (Math.abs(dy) >= getHeight() / 4f && listener != null) {
                    refreshing = true;
                    if (pulling > 0) {
                        listener.onRefresh();
                    } else {
                        listener.onLoadMore();
                    }
                    if (refreshing) {
                        return true;
                    }
                }
                completeRefresh();
                break;
            case MotionEvent.ACTION_CANCEL:
                completeRefresh();
                break;
        }
        return true;
    }
}
