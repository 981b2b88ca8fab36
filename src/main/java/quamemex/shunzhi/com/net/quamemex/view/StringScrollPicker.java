/*
 * Text picker built on ScrollPickerView that only draws each item: text size and colour come from
 * how far the item is from the centre, with the text centred both ways on the item's centre line.
 */
package quamemex.shunzhi.com.net.quamemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import quamemex.shunzhi.com.net.quamemex.view.scroll.ScrollPickerView;

/**
 * 文字滚动选择器: 选中项大而深, 越远越小越淡
 */
public class StringScrollPicker extends ScrollPickerView<String> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private final float mMinTextSize;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in sp and turned into pixels with scaledDensity, so they follow the
        // user's font scale.
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        mMaxTextSize = 18 * scaled;
        mMinTextSize = 14 * scaled;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, String data, int position, float centerY, float offset) {
        // offset is measured in item heights; capping it at 1 gives every item one row or more
        // away the smallest size. Example with scale 1: offset 0.25 gives 18 - 4 * 0.25 = 17 px.
        float fraction = Math.min(offset, 1f);
        mPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * fraction);
        // The highlight colour switches at half an item height, so an item takes it while it is
        // the one nearest the middle.
        mPaint.setColor(fraction < 0.5f ? Color.parseColor("#1E88E5") : Color.parseColor("#888888"));
        canvas.drawText(data, getWidth() / 2f, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
