/*
 * Vertical picker whose whole state is one pixel offset, mScrollY, with item i centred in the view
 * when mScrollY is i times the item height. Touches go to a GestureDetector: a down stops any
 * motion, a scroll moves the offset within 0..maxScroll, and a fling starts the Scroller. On
 * release without a fling, or once a fling's scroller ends in computeScroll, snap animates to the
 * nearest item; when that animation ends, computeScroll works out the position and calls the
 * listener only if it changed. onDraw hands each visible item to the subclass's drawItem.
 */
package quamemex.shunzhi.com.net.quamemex.view.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器: 拖动或快速滑动后停在最近的一项, 停下时选中项变了就回调 OnSelectedListener.
 * 子类只负责画每一项.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    /** 同时显示的项数, 选中项在中间 */
    private static final int VISIBLE_COUNT = 3;

    private List<T> mData = new ArrayList<>();
    private int mSelected;
    private int mItemHeight;
    /** 中间线对准的位置: 选中第 n 项且静止时为 n * mItemHeight */
    private int mScrollY;
    /**
     * Set while a fling runs, so the release does not snap at once and computeScroll snaps when
     * the fling ends.
     */
    private boolean mFling;
    /**
     * Marks the snap animation, so only its end updates mSelected and reports a selection.
     */
    private boolean mSnapping;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private OnSelectedListener mListener;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or snap and clears both flags, so an
                // interrupted snap never reports.
                mScroller.forceFinished(true);
                mFling = false;
                mSnapping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items to the middle.
                mScrollY = clamp(mScrollY + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFling = true;
                // Velocity is negated because a downward finger (positive velocity) must lower the
                // offset; the fling's bounds keep it within 0..maxScroll.
                mScroller.fling(0, mScrollY, 0, (int) -velocityY, 0, 0, 0, maxScroll());
                invalidate();
                return true;
            }
        });
    }

    /**
     * 画第 position 项, centerY 为它的中线, offset 为离中间的距离 (以项高为单位, 0 即选中项)
     */
    protected abstract void drawItem(Canvas canvas, T data, int position, float centerY, float offset);

    public void setData(List<T> data) {
        // A null list becomes an empty one; the given list itself is kept and the selection goes
        // back to 0.
        mData = data == null ? new ArrayList<T>() : data;
        setSelectedPosition(0);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    /**
     * 直接停到 position, 不回调
     */
    public void setSelectedPosition(int position) {
        mScroller.forceFinished(true);
        mFling = false;
        mSnapping = false;
        mSelected = position;
        // Before layout mItemHeight is 0 and this gives 0; onSizeChanged works the offset out
        // again from mSelected.
        mScrollY = position * mItemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a wrap-content height the view asks for three rows of 40 dp; resolveSize lets an
        // exact or at-most height from the parent win.
        int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_COUNT, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division, e.g. a 361 px height gives 120 px items; the offset is reset to sit
        // exactly on the selected item.
        mItemHeight = h / VISIBLE_COUNT;
        mScrollY = mSelected * mItemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data or before layout the touch goes to the default View handling.
        if (mData.isEmpty() || mItemHeight == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps the parent from taking over the gesture after the down.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a fling, snapping waits for computeScroll to see the fling end.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFling) {
            snap();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScroll runs during drawing, and each invalidate asks for another frame until the
        // scroller is done.
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            invalidate();
        } else if (mFling) {
            mFling = false;
            snap();
        } else if (mSnapping) {
            mSnapping = false;
            // Snap targets are whole multiples of the item height, so this division is exact.
            int position = mScrollY / mItemHeight;
            if (position != mSelected) {
                mSelected = position;
                if (mListener != null) {
                    mListener.onSelected(this, position);
                }
            }
        }
    }

    /**
     * 滚到最近的一项
     */
    private void snap() {
        // Example: 100 px items and offset 249 give 2.49, rounded to 2, so the view animates to
        // 200 over 200 ms.
        int target = clamp(Math.round((float) mScrollY / mItemHeight) * mItemHeight);
        mSnapping = true;
        mScroller.startScroll(0, mScrollY, 0, target - mScrollY, 200);
        invalidate();
    }

    private int maxScroll() {
        // 0 for an empty or one-item list, so the offset cannot move.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    private int clamp(int scrollY) {
        return Math.max(0, Math.min(scrollY, maxScroll()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItemHeight == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            // Items move up by the offset, e.g. middle 150, item height 100 and offset 100 put
            // item 1 at 150 and item 0 at 50.
            float centerY = middle + i * mItemHeight - mScrollY;
            // Only items whose centre lies less than one row beyond either edge are drawn.
            if (centerY > -mItemHeight && centerY < getHeight() + mItemHeight) {
                // offset is 0 for the item on the middle line and 1 for its neighbours at rest.
                drawItem(canvas, mData.get(i), i, centerY, Math.abs(centerY - middle) / mItemHeight);
            }
        }
    }
}
