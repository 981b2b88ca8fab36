/*
 * Draws a ring centred in a square that fits the view, with two arcs sized by the two counts from
 * setPercentage and the praised share written in the middle. setPercentage and setCircleWidth only
 * store values and call invalidate, so all geometry is worked out again in each onDraw. The ring
 * starts at twelve o'clock with the improved arc and continues clockwise with the praised arc.
 * When the counts add up to zero or less, one full ring in a single fixed colour is drawn and no
 * text.
 */
package quamemex.shunzhi.com.net.quamemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环统计图: 待改进 (红) 与 表扬 (绿) 各占的比例, 中间写表扬的百分比
 */
public class CircularStatisticsView extends View {

    /**
     * Stroke width in pixels; onDraw insets the oval by half of it so the whole stroke stays
     * inside the square.
     */
    private float mCircleWidth = 20;
    private float mImproved;
    private float mPraised;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularStatisticsView(Context context) {
        this(context, null);
    }

    public CircularStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 圆环宽度 (px)
     */
    public void setCircleWidth(float circleWidth) {
        mCircleWidth = circleWidth;
        invalidate();
    }

    /**
     * @param improved 待改进的数量
     * @param praised  表扬的数量
     */
    public void setPercentage(float improved, float praised) {
        mImproved = improved;
        mPraised = praised;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and left/top centre that square along the longer side,
        // e.g. a 300x200 view gives size 200, left 50, top 0.
        float size = Math.min(getWidth(), getHeight());
        float half = mCircleWidth / 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        // A stroke is drawn centred on the oval's edge, so insetting by half the width puts the
        // ring's outer edge on the square's border.
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        mRingPaint.setStrokeWidth(mCircleWidth);
        float total = mImproved + mPraised;
        // This branch also keeps the angle and percent below from dividing by zero; a negative
        // total takes the same path.
        if (total <= 0) {
            mRingPaint.setColor(Color.parseColor("#BDBDBD"));
            canvas.drawArc(mOval, 0, 360, false, mRingPaint);
            return;
        }
        // Example: improved 1 and praised 3 give total 4, a 90 degree improved arc from -90 (the
        // top), a 270 degree praised arc from 0, and the text "75%".
        float improvedAngle = 360f * mImproved / total;
        mRingPaint.setColor(Color.parseColor("#E53935"));
        canvas.drawArc(mOval, -90, improvedAngle, false, mRingPaint);
        mRingPaint.setColor(Color.parseColor("#43A047"));
        canvas.drawArc(mOval, -90 + improvedAngle, 360f - improvedAngle, false, mRingPaint);
        // Text height follows the ring, at a sixth of its diameter.
        mTextPaint.setTextSize(size / 6);
        // ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the glyphs sit centred on the view's middle.
        canvas.drawText(Math.round(100 * mPraised / total) + "%", getWidth() / 2f,
                getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
