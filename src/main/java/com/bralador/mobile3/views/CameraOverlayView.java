/*
 * Custom view that keeps a fixed aspect ratio and draws a framing guide inset from its edges, over
 * an optional still bitmap. The guide style is a bit mask of CUTOUT, BORDER, CORNERS and
 * SIDE_BRACKETS. Each flag has its own paint and a cached array of rectangles or line endpoints.
 * calculatePoints rebuilds those arrays from the view size and the two inset fractions. It is
 * called by onSizeChanged and by every setter that changes geometry, and onDraw calls it when a
 * needed array is still null; setters that change only a color just invalidate.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraOverlayView extends View {

    /**
     * Flags combine with |, e.g. CUTOUT | BORDER draws the shaded margins and the frame outline
     * together.
     */
    public static final int CUTOUT = 0x01;
    public static final int BORDER = 0x02;
    public static final int CORNERS = 0x04;
    public static final int SIDE_BRACKETS = 0x08;

    /**
     * Insets are fractions of the view's width and height: on a 400x300 view the defaults put the
     * frame 20 px in from the sides and 24 px in from top and bottom.
     */
    private float framingInsetX = 0.05f;
    private float framingInsetY = 0.08f;
    /**
     * Defaults to corner marks only.
     */
    private int framingType = CORNERS;

    private Paint mCutoutPaint;
    private RectF[] mCutoutRects;

    private Paint mBorderPaint;
    private float[] mBorderPoints;

    private Paint mCornerPaint;
    private float[] mCornerPoints;

    private Paint mBracketPaint;
    private float[] mBracketPoints;

    private Bitmap previewBitmap;

    /**
     * Width divided by height, read only by onMeasure.
     */
    private double aspectRatio = 4.0 / 3.0;

    public CameraOverlayView(Context context) {
        this(context, null, 0);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mCutoutPaint = new Paint();
        mCutoutPaint.setStyle(Paint.Style.FILL);
        // ARGB black with alpha 0x99, so the preview stays visible under the shading; the three
        // stroke paints start with the same color and a width of 3.
        mCutoutPaint.setColor(0x99000000);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeCap(Paint.Cap.BUTT);
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setColor(0x99000000);

        mCornerPaint = new Paint();
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeCap(Paint.Cap.BUTT);
        mCornerPaint.setStrokeWidth(3);
        mCornerPaint.setColor(0x99000000);

        mBracketPaint = new Paint();
        mBracketPaint.setStyle(Paint.Style.STROKE);
        mBracketPaint.setStrokeCap(Paint.Cap.BUTT);
        mBracketPaint.setStrokeWidth(3);
        mBracketPaint.setColor(0x99000000);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Uses only the spec sizes, not their modes, and shrinks one side to fit aspectRatio with
     * rounding: 1000x600 at 4:3 gives 800x600, because 1000 > 800, while 600x1000 gives 600x450
     * (600 / 1.333 + 0.5 = 450.5, truncated to 450).
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if(width > height * aspectRatio) {
            width = (int) (height * aspectRatio + 0.5);
        } else {
            height = (int) (width / aspectRatio + 0.5);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Applies the same inset fractions to any pWidth x pHeight, such as a captured image rather
     * than this view: a 1000-px-wide image gets left 50 and right 950.
     */
    public Rect getFramingBounds(final int pWidth, final int pHeight) {
        int fx = (int) (getFramingInsetX() * pWidth);
        int fy = (int) (getFramingInsetY() * pHeight);

        return new Rect(fx, fy, pWidth - fx, pHeight - fy);
    }

    public int getFramingType() {
        return framingType;
    }

    /**
     * Changing the mask rebuilds the arrays for the flags now set and sets the arrays for cleared
     * flags to null.
     */
    public void setFramingType(int type) {
        if (framingType != type) {
            framingType = type;
            calculatePoints();
            invalidate();
        }
    }

    public float getFramingInsetX() {
        return framingInsetX;
    }

    public void setFramingInsetX(float fx) {
        if (framingInsetX != fx) {
            framingInsetX = fx;
            calculatePoints();
            invalidate();
        }
    }

    public float getFramingInsetY() {
        return framingInsetY;
    }

    /**
     * Despite the shared name, this form changes only the vertical inset; the horizontal one
     * changes through setFramingInsetX or the two-argument form.
     */
    public void setFramingInset(float fy) {
        if (framingInsetY != fy) {
            framingInsetY = fy;
            calculatePoints();
            invalidate();
        }
    }

    /**
     * Only one recalculation and one redraw happen even when both values change.
     */
    public void setFramingInset(float fx, float fy) {
        if (framingInsetX != fx || framingInsetY != fy) {
            framingInsetX = fx;
            framingInsetY = fy;
            calculatePoints();
            invalidate();
        }
    }

    public int getCutoutColor() {
        return mCutoutPaint.getColor();
    }

    /**
     * Color changes need only a redraw, while stroke-width setters also call calculatePoints,
     * because halfStroke moves the line ends.
     */
    public void setCutoutColor(int color) {
        if (mCutoutPaint.getColor() != color) {
            mCutoutPaint.setColor(color);
            invalidate();
        }
    }

    public int getBorderColor() {
        return mBorderPaint.getColor();
    }

    public void setBorderColor(int color) {
        if (mBorderPaint.getColor() != color) {
            mBorderPaint.setColor(color);
            invalidate();
        }
    }

    public float getBorderStrokeWidth() {
        return mBorderPaint.getStrokeWidth();
    }

    public void setBorderStrokeWidth(float width) {
        if (mBorderPaint.getStrokeWidth() != width) {
            mBorderPaint.setStrokeWidth(width);
            calculatePoints();
            invalidate();
        }
    }

    public int getCornerColor() {
        return mCornerPaint.getColor();
    }

    public void setCornerColor(int color) {
        if (mCornerPaint.getColor() != color) {
            mCornerPaint.setColor(color);
            invalidate();
        }
    }

    public float getCornerStrokeWidth() {
        return mCornerPaint.getStrokeWidth();
    }

    public void setCornerStrokeWidth(float width) {
        if (mCornerPaint.getStrokeWidth() != width) {
            mCornerPaint.setStrokeWidth(width);
            calculatePoints();
            invalidate();
        }
    }

    public int getBracketColor() {
        return mBracketPaint.getColor();
    }

    public void setBracketColor(int color) {
        if (mBracketPaint.getColor() != color) {
            mBracketPaint.setColor(color);
            invalidate();
        }
    }

    public float getBracketStrokeWidth() {
        return mBracketPaint.getStrokeWidth();
    }

    public void setBracketStrokeWidth(float width) {
        if (mBracketPaint.getStrokeWidth() != width) {
            mBracketPaint.setStrokeWidth(width);
            calculatePoints();
            invalidate();
        }
    }

    /**
     * recycle chooses whether the bitmap being dropped is recycled.
     */
    public void clearPreviewBitmap(boolean recycle) {
        setPreviewBitmap(null, recycle);
    }

    /**
     * The one-argument form always recycles the previous bitmap.
     */
    public void setPreviewBitmap(Bitmap previewBitmap) {
        setPreviewBitmap(previewBitmap, true);
    }

    /**
     * Compares references, so passing the bitmap already shown does nothing and it is not recycled
     * while in use; with recycle true the old bitmap is recycled, so a caller must not keep
     * drawing it.
     */
    public void setPreviewBitmap(Bitmap previewBitmap, boolean recycle) {
        if (this.previewBitmap != previewBitmap) {
            if (recycle && this.previewBitmap != null) {
                this.previewBitmap.recycle();
            }

            this.previewBitmap = previewBitmap;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All cached geometry depends on the view size, so it is rebuilt whenever the size
        // changes.
        calculatePoints();
    }

    /**
     * Before layout getWidth and getHeight are 0, so every coordinate built then is 0 until
     * onSizeChanged calls this again.
     */
    private void calculatePoints () {
        int vw = getWidth();
        int vh = getHeight();

        // Insets in pixels; 20 and 24 in the 400x300 example.
        float icx = framingInsetX * vw;
        float icy = framingInsetY * vh;

        if ((framingType & CUTOUT) == CUTOUT) {

            // Each array is allocated once and refilled on later calls; a flag that is not set
            // drops its array to null.
            if (mCutoutRects == null) {
                mCutoutRects = new RectF[4];
            }

            // The four bands fill the margin outside the frame: top and bottom span the full
            // width, while left and right fill only the height between them.
            mCutoutRects[0] = new RectF(0, 0, vw, icy); // top
            mCutoutRects[1] = new RectF(0, vh - icy, vw, vh); // bottom
            mCutoutRects[2] = new RectF(0, icy, icx, vh - icy); // left
            mCutoutRects[3] = new RectF(vw - icx, icy, vw, vh - icy); // right
        } else {
            mCutoutRects = null;
        }

        if ((framingType & BORDER) == BORDER) {
            // Truncated to int, so a stroke of 3 gives 1.
            int halfStroke = (int) (mBorderPaint.getStrokeWidth() / 2f);

            if (mBorderPoints == null) {
                // Four lines of four floats each (x0, y0, x1, y1), the layout Canvas.drawLines
                // expects.
                mBorderPoints = new float[16];
            }

        /* adjusted so that the hard corner of the antialias aligns with show area edges */

            mBorderPoints[0] = icx - halfStroke;
            // On a 400x300 view with stroke 3 the top edge runs at y 24 from x 19 to 381.
            mBorderPoints[1] = icy;
            mBorderPoints[2] = (vw - icx) + halfStroke;
            mBorderPoints[3] = icy;
            mBorderPoints[4] = icx - halfStroke;
            mBorderPoints[5] = vh - icy;
            mBorderPoints[6] = (vw - icx) + halfStroke;
            mBorderPoints[7] = vh - icy;

        /* disconnected points */

            mBorderPoints[8] = icx;
            mBorderPoints[9] = icy;
            mBorderPoints[10] = icx;
            mBorderPoints[11] = vh - icy;
            mBorderPoints[12] = vw - icx;
            mBorderPoints[13] = icy;
            mBorderPoints[14] = vw - icx;
            mBorderPoints[15] = vh - icy;
        } else {
            mBorderPoints = null;
        }

        if ((framingType & CORNERS) == CORNERS) {
            // Each corner arm runs from the inset out to three times the inset, e.g. x 20 to 60
            // and y 24 to 72 on a 400x300 view.
            float bcx = icx * 3;
            float bcy = icy * 3;
            int halfStroke = (int) (mCornerPaint.getStrokeWidth() / 2f);

            if (mCornerPoints == null) {
                // Eight lines, two per corner, four floats each.
                mCornerPoints = new float[32];
            }

            // Horizontal arms start halfStroke outside the corner and vertical arms start
            // halfStroke inside it, so the two butt-capped strokes join into a closed corner.
            mCornerPoints[0] = icx - halfStroke;    // top-left horizontal
            mCornerPoints[1] = icy;                 // top-left horizontal
            mCornerPoints[2] = bcx;                 // top-left horizontal
            mCornerPoints[3] = icy;                 // top-left horizontal
            mCornerPoints[4] = icx;                 // top-left vertical
            mCornerPoints[5] = icy + halfStroke;    // top-left vertical
            mCornerPoints[6] = icx;                 // top-left vertical
            mCornerPoints[7] = bcy;                 // top-left vertical

            mCornerPoints[8] = (vw - icx) + halfStroke; // top-right horizontal
            mCornerPoints[9] = icy;                     // top-right horizontal
            mCornerPoints[10] = vw - bcx;               // top-right horizontal
            mCornerPoints[11] = icy;                    // top-right horizontal
            mCornerPoints[12] = vw - icx;               // top-right vertical
            mCornerPoints[13] = icy + halfStroke;       // top-right vertical
            mCornerPoints[14] = vw - icx;               // top-right vertical
            mCornerPoints[15] = bcy;                    // top-right vertical

            mCornerPoints[16] = icx - halfStroke;   // bottom-left horizontal
            mCornerPoints[17] = vh - icy;           // bottom-left horizontal
            mCornerPoints[18] = bcx;                // bottom-left horizontal
            mCornerPoints[19] = vh - icy;           // bottom-left horizontal
            mCornerPoints[20] = icx;                // bottom-left vertical
            // The bottom corners mirror the top: vertical arms start halfStroke above the bottom
            // inset line and run up to vh - bcy.
            mCornerPoints[21] = vh - icy - halfStroke;  // bottom-left vertical
            mCornerPoints[22] = icx;                // bottom-left vertical
            mCornerPoints[23] = vh - bcy;           // bottom-left vertical

            mCornerPoints[24] = (vw - icx) + halfStroke;    // bottom-right horizontal
            mCornerPoints[25] = vh - icy;                   // bottom-right horizontal
            mCornerPoints[26] = (vw - bcx);                 // bottom-right horizontal
            mCornerPoints[27] = vh - icy;                   // bottom-right horizontal
            mCornerPoints[28] = vw - icx;               // bottom-right vertical
            mCornerPoints[29] = vh - icy - halfStroke;  // bottom-right vertical
            mCornerPoints[30] = vw - icx;               // bottom-right vertical
            mCornerPoints[31] = vh - bcy;               // bottom-right vertical
        } else {
            mCornerPoints = null;
        }

        if ((framingType & SIDE_BRACKETS) == SIDE_BRACKETS) {
            // Brackets use only the horizontal reach; each side's vertical runs the full height of
            // the frame.
            float bcx = icx * 3;
            int halfStroke = (int) (mBracketPaint.getStrokeWidth() / 2f);

            if (mBracketPoints == null) {
                // Six lines: a top arm, a full-height vertical and a bottom arm on each side.
                mBracketPoints = new float[24];
            }

            mBracketPoints[0] = icx - halfStroke;   // top-left horizontal
            mBracketPoints[1] = icy;                // top-left horizontal
            mBracketPoints[2] = bcx;                // top-left horizontal
            mBracketPoints[3] = icy;                // top-left horizontal
            mBracketPoints[4] = icx;                // left vertical
            mBracketPoints[5] = icy + halfStroke;   // left vertical
            mBracketPoints[6] = icx;                // left vertical
            mBracketPoints[7] = vh - icy - halfStroke;  // left vertical

            mBracketPoints[8] = icx - halfStroke;   // bottom-left horizontal
            mBracketPoints[9] = vh - icy;           // bottom-left horizontal
            mBracketPoints[10] = bcx;               // bottom-left horizontal
            mBracketPoints[11] = vh - icy;          // bottom-left horizontal

            mBracketPoints[12] = (vw - icx) + halfStroke;   // top-right horizontal
            mBracketPoints[13] = icy;                       // top-right horizontal
            mBracketPoints[14] = vw - bcx;                  // top-right horizontal
            mBracketPoints[15] = icy;                       // top-right horizontal
            mBracketPoints[16] = vw - icx;          // right vertical
            mBracketPoints[17] = icy + halfStroke;  // right vertical
            mBracketPoints[18] = vw - icx;          // right vertical
            mBracketPoints[19] = vh - icy - halfStroke; // right vertical

            mBracketPoints[20] = (vw - icx) + halfStroke;   // bottom-right horizontal
            mBracketPoints[21] = vh - icy;                  // bottom-right horizontal
            mBracketPoints[22] = vw - bcx;                  // bottom-right horizontal
            mBracketPoints[23] = vh - icy;                  // bottom-right horizontal
        } else {
            mBracketPoints = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The preview is stretched to fill the whole view, so its proportions are kept only if
        // they match aspectRatio.
        if (previewBitmap != null) {
            Rect src = new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(previewBitmap, src, dst, null);
        }

        if ((framingType & CUTOUT) == CUTOUT) {
            // Builds the arrays on a first draw that comes before onSizeChanged; the same guard
            // precedes each drawing step below.
            if (mCutoutRects == null) calculatePoints();

            // Layers stack in this order: preview, cutout, border, corners, brackets.
            for(int i = 0, l = mCutoutRects.length; i < l; i++) {
                canvas.drawRect(mCutoutRects[i], mCutoutPaint);
            }
        }

        if ((framingType & BORDER) == BORDER) {
            if (mBorderPoints == null) calculatePoints();

            canvas.drawLines(mBorderPoints, mBorderPaint);
        }

        if ((framingType & CORNERS) == CORNERS) {
            if (mCornerPoints == null) calculatePoints();

            canvas.drawLines(mCornerPoints, mCornerPaint);
        }

        if ((framingType & SIDE_BRACKETS) == SIDE_BRACKETS) {
            if (mBracketPoints == null) calculatePoints();

            canvas.drawLines(mBracketPoints, mBracketPaint);
        }
    }

}
