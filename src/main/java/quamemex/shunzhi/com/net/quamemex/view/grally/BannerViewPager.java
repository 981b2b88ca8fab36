/*
 * Frame layout that holds a ViewPager of images and draws indicator dots over it. The chained
 * setters store settings or set up the pager; finishConfig creates the adapter, which reads the
 * URL list and loop flag from then on, so initBanner must be called before it. In loop mode the
 * adapter reports LOOP_TIMES copies of the list, finishConfig starts in the middle of them, and
 * each page maps back to an image by modulo. The page-change listener only invalidates, so
 * dispatchDraw redraws the dots for the new page.
 */
package quamemex.shunzhi.com.net.quamemex.view.grally;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊式轮播图: 左右露出相邻页, 底部画指示点. 点击回调的 position 是图片在列表里的下标 (循环时也一样).
 * 用法: initBanner(...).addPageMargin(...).addPoint(...).addPointBottom(...).finishConfig().addBannerListener(...)
 */
public class BannerViewPager extends FrameLayout {

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }

    /** 循环时每张图重复的次数 */
    private static final int LOOP_TIMES = 1000;

    /**
     * Only child, filling the frame; dispatchDraw draws the dots after the children, so they sit
     * on top of the pages.
     */
    private final ViewPager mViewPager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Uri> mUrls = new ArrayList<>();
    private boolean mLoop;
    private float mPointSize;
    private float mPointBottom;
    private OnClickBannerListener mListener;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // Defaults in pixels (6 dp dots, 7 dp from the bottom), used when addPoint or
        // addPointBottom is not called.
        mPointSize = dp(6);
        mPointBottom = dp(7);
    }

    /**
     * @param loop 是否无限循环
     */
    public BannerViewPager initBanner(List<Uri> urls, boolean loop) {
        mUrls = urls;
        mLoop = loop;
        return this;
    }

    /**
     * @param pageMargin 页间距 (dp)
     * @param padding    左右露出相邻页的宽度 (dp)
     */
    public BannerViewPager addPageMargin(int pageMargin, int padding) {
        mViewPager.setPageMargin((int) dp(pageMargin));
        // Horizontal padding narrows each page so the neighbours show at the sides;
        // setClipToPadding(false) lets them be drawn inside that padding.
        mViewPager.setPadding((int) dp(padding), 0, (int) dp(padding), 0);
        mViewPager.setClipToPadding(false);
        return this;
    }

    /**
     * 指示点直径 (dp)
     */
    public BannerViewPager addPoint(int size) {
        mPointSize = dp(size);
        return this;
    }

    /**
     * 指示点离底部的距离 (dp)
     */
    public BannerViewPager addPointBottom(int bottom) {
        mPointBottom = dp(bottom);
        return this;
    }

    public BannerViewPager finishConfig() {
        mViewPager.setAdapter(new BannerAdapter());
        if (mLoop && mUrls.size() > 0) {
            // Starting half way through the copies leaves room to swipe both ways, and the start
            // is a multiple of the list size, so image 0 shows first. Example: 4 images give 4000
            // pages, start 2000, and 2000 % 4 = 0.
            mViewPager.setCurrentItem(mUrls.size() * LOOP_TIMES / 2, false);
        }
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Converts dp to pixels with the display density, e.g. 6 dp at density 2 gives 12 px.
     */
    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mUrls.size();
        // No dots are drawn for zero or one image.
        if (count < 2) {
            return;
        }
        // The modulo maps looped page numbers back to the image index; without looping the page
        // number already is the index.
        int current = mViewPager.getCurrentItem() % count;
        float radius = mPointSize / 2;
        // Each dot is followed by a gap as wide as itself, so n dots span (2n - 1) diameters.
        // Example: 3 dots of 12 px in a 300 px view span 60 px, the first centre is 120 + 6 = 126,
        // and the rest are at 150 and 174.
        float startX = (getWidth() - (count * 2 - 1) * mPointSize) / 2 + radius;
        // Puts the bottom of each dot mPointBottom above the view's bottom edge.
        float y = getHeight() - mPointBottom - radius;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? Color.WHITE : Color.parseColor("#80888888"));
            canvas.drawCircle(startX + i * 2 * mPointSize, y, radius, mPaint);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mLoop ? mUrls.size() * LOOP_TIMES : mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The index is taken once and captured by the click listener, so the callback gets the
            // list position, not the page number.
            final int index = position % mUrls.size();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageURI(mUrls.get(index));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onBannerClick(index);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager calls this for pages it drops, so only the pages it keeps near the current
            // one hold an ImageView.
            container.removeView((View) object);
        }
    }
}
