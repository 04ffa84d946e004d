/*
 * Renders a circular progress indicator by drawing into an offscreen bitmap and copying that
 * bitmap to the view's center on each draw. onSizeChanged computes the outer and inner bounds.
 * Every change to progress, colors, style or size calls updateBitmap, which redraws the bitmap and
 * schedules a repaint. A background disc is drawn first and the foreground wedge on top; in ring
 * mode the inner disc is then cleared to transparent. Progress is kept as a fraction of the
 * configured maximum.
 */
package oiz.labs.common.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import oiz.labs.common.R;

public class CircularProgressBar extends View {

    /**
     * CLEAR mode sets the pixels it covers to fully transparent, which punches the hole that turns
     * the pie into a ring.
     */
    private static final Xfermode PORTER_DUFF_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private static final float PADDING = 4f;
    private static final float INNER_RADIUS_RATIO = 0.7f;

    private float mPadding;

    private float mValue;
    /**
     * Divisor used by setProgress; the default of 1 means a progress of 1 fills the whole circle.
     */
    private float mMax = 1;

    private Bitmap mBitmap;

    private final RectF mRect = new RectF();
    private final RectF mRectInner = new RectF();

    private final Paint mPaintForeground = new Paint();
    private final Paint mPaintBackground = new Paint();
    private final Paint mPaintErase = new Paint();

    private int mColorForeground = Color.WHITE;
    private int mColorBackground = Color.BLACK;

    private boolean mPieStyle = false;

    public CircularProgressBar(final Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
        try {
            mMax = a.getFloat(R.styleable.CircularProgressBar_max, 1f);
            mColorForeground = a.getColor(R.styleable.CircularProgressBar_foregroundColor, Color.WHITE);
            mColorBackground = a.getColor(R.styleable.CircularProgressBar_backgroundColor, Color.BLACK);
            mPieStyle = a.getBoolean(R.styleable.CircularProgressBar_pieStyle, false);
            System.out.println("mMax="+mMax);
        } finally {
            a.recycle();
        }
        init(context);
    }

    private void init(final Context context) {
        // Converts the 4dp padding to pixels, for example 8px at density 2.
        mPadding = PADDING * context.getResources().getDisplayMetrics().density;

        mPaintForeground.setColor(mColorForeground);
        mPaintForeground.setAntiAlias(true);

        mPaintBackground.setColor(mColorBackground);
        mPaintBackground.setAntiAlias(true);

        mPaintErase.setXfermode(PORTER_DUFF_CLEAR);
        mPaintErase.setAntiAlias(true);
    }

    public void setPieStyle(final boolean pieStyle) {
        if (mPieStyle == pieStyle) {
            return;
        }

        mPieStyle = pieStyle;

        // The early return above skips rebuilding the bitmap when the style is unchanged.
        updateBitmap();
    }

    public boolean getIsPieStyle() {
        return mPieStyle;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // The bitmap is smaller than the view by the padding on each side, so centering it leaves
        // mPadding on every edge.
        canvas.drawBitmap(mBitmap,
                          getWidth() / 2 - mBitmap.getWidth() / 2,
                          getHeight() / 2 - mBitmap.getHeight() / 2,
                          null);
    }

    @Override
    protected void onSizeChanged(final int w,
                                 final int h,
                                 final int oldw,
                                 final int oldh) {

        final float twicePadding = mPadding * 2;
        final float width = w - twicePadding;
        final float height = h - twicePadding;

        final float centerX = width / 2f;
        final float centerY = height / 2f;
        final float radius = Math.min(centerX, centerY);

        // For a 100x100 view at density 2, width and height are 84, the center is (42,42) and the
        // radius is 42. The inner radius is 29.4, giving inner bounds from 12.6 to 71.4. The
        // rectangle starts at 0 because it is in bitmap coordinates, not view coordinates.
        mRect.set(0, 0, width, height);

        final float innerRadius = radius * INNER_RADIUS_RATIO;
        mRectInner.set(centerX - innerRadius, centerY - innerRadius,
                       centerX + innerRadius, centerY + innerRadius);

        updateBitmap();
    }

    public void setForegroundColor(final int color) {
        mColorForeground = color;
        mPaintForeground.setColor(color);
        updateBitmap();
        invalidate();
    }

    @Override
    public void setBackgroundColor(final int color) {
        mColorBackground = color;
        mPaintBackground.setColor(color);
        updateBitmap();
        invalidate();
    }

    public synchronized void setProgress(int value) {
        // Example: with a max of 100, a value of 25 gives 0.25, which updateBitmap turns into a 90
        // degree sweep.
        mValue = value / mMax;
        updateBitmap();
    }


    // mRect may still be null when called during the super constructor
    private void updateBitmap() {
        if (mRect == null || mRect.width() == 0) {
            return;
        }

        // A new bitmap is allocated on every call rather than cleared and reused.
        mBitmap = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(mBitmap);

        c.drawArc(mRect, -90, 360, true, mPaintBackground);
        // Below one percent the wedge is too thin to see, so a line from the center to the top
        // marks the start. In ring mode only the outer part of this line survives the inner erase.
        if (mValue < 0.01f) {
            c.drawLine(mRect.width() / 2, mRect.height() / 2, mRect.width() / 2, 0, mPaintForeground);
        }
        // Arcs start at -90 degrees, which is 12 o'clock, and sweep clockwise.
        final float angle = 360f * mValue;
        c.drawArc(mRect, -90, angle, true, mPaintForeground);

        if (!mPieStyle) {
            c.drawArc(mRectInner, -90, 360, true, mPaintErase);
        }

        // postInvalidate, unlike invalidate, may be called from any thread, so setProgress can be
        // called off the UI thread.
        postInvalidate();
    }
}
