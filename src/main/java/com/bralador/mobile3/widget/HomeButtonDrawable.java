/*
 * Draws a home button icon: a bitmap resource inset by a 10 dp padding and shifted right by a 5 dp
 * margin, with an optional red count badge centred on the bitmap's top-right corner. The
 * constructor fixes all sizes once from the bitmap and screen density. draw translates by the
 * margin, paints the bitmap and badge, then translates back. Only the badge paints take alpha and
 * color filter, because the bitmap is drawn with no paint.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bralador.mobile3.R;

public class HomeButtonDrawable extends Drawable
{
    private final Context mContext;
    private final int mWidth, mHeight;
    private final int mMarginLeft;
    private final int mPadding;
    private final Paint mTextPaint, mCirclePaint;
    private final String mText;
    private final Bitmap mBackground;
    
    public HomeButtonDrawable(Context context, int backgroundResId, String text)
    {
        mContext = context;
        // Copied as a mutable ARGB_8888 bitmap. Its size plus padding on both sides fixes mWidth
        // and mHeight; e.g. a 48 px icon with 20 px padding gives 88 px.
        mBackground = BitmapFactory.decodeResource(context.getResources(), backgroundResId).copy(Config.ARGB_8888, true);
        mPadding = toPixels(mContext, 10);
        mMarginLeft = toPixels(mContext, 5);
        mWidth = mBackground.getWidth() + mPadding * 2;
        mHeight = mBackground.getHeight() + mPadding * 2;
        
        mText = text;
        
        TypedArray a = mContext.obtainStyledAttributes(new int[] {R.attr.nav_count_fg_color, R.attr.nav_count_bg_color});
        mTextPaint = new Paint();
        // Badge text color comes from the first theme attribute, or white if it is unset.
        mTextPaint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        mTextPaint.setTextSize(12f * context.getResources().getDisplayMetrics().density);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setStyle(Style.FILL);
        mTextPaint.setTextAlign(Align.LEFT);
        
        mCirclePaint = new Paint();
        mCirclePaint.setColor(context.getResources().getColor(android.R.color.holo_red_dark));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Style.FILL);
    }
    
    @Override
    public int getIntrinsicWidth()
    {
        // Intrinsic and minimum widths include the left margin that draw shifts by.
        return mWidth + mMarginLeft;
    }
    
    @Override
    public int getIntrinsicHeight()
    {
        return mHeight;
    }
    
    @Override
    public int getMinimumWidth()
    {
        return mWidth + mMarginLeft;
    }
    
    @Override
    public int getMinimumHeight()
    {
        return mHeight;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        canvas.translate(mMarginLeft, 0);
        canvas.drawBitmap(mBackground, mPadding, mPadding, null);
        
        if (mText != null && mText.length() > 0) {
            // Badge radius is 10 dp, centred at (mWidth - mPadding, mPadding), which is the
            // bitmap's top-right corner.
            int borderWidth = toPixels(mContext, 10);
            int textWidth = Math.round(mTextPaint.measureText(mText));
            // ascent is negative, so textHeight is negative too.
            int textHeight = Math.round(mTextPaint.ascent());
            
            int x = mWidth - mPadding; 
            
            // draw circle
            canvas.drawCircle(x, mPadding, borderWidth, mCirclePaint);
            
            // Multi-character text gets a pill: a second circle 35% of the text width to the left,
            // joined by a rect. The text centre moves to the pill's midpoint. For a 40 px text,
            // circleOffset is 14 and x moves left by 7.
            if (mText.length() > 1) {
                int circleOffset = Math.round(textWidth * 0.35f);
                canvas.drawCircle(x - circleOffset, mPadding, borderWidth, mCirclePaint);
                canvas.drawRect(x - circleOffset, mPadding - borderWidth, x, mPadding + borderWidth, mCirclePaint);
                // Rounds half up, so an offset of 15 moves x left by 8.
                x -= (int)(circleOffset/2.0 + 0.5);
            }
            
            // Centres the text horizontally on x. Subtracting 35% of the negative ascent lowers
            // the baseline; e.g. an ascent of -12 rounds to -4, putting the baseline 4 px below
            // mPadding.
            canvas.drawText(mText, x - Math.round(textWidth*0.5f), mPadding - Math.round(textHeight * 0.35f), mTextPaint);
        }
        
        // Undoes the margin translation so the canvas is left as it was received.
        canvas.translate(-mMarginLeft, 0);
    }
    
    @Override
    public void setAlpha(int alpha)
    {
        mTextPaint.setAlpha(alpha);
        mCirclePaint.setAlpha(alpha);
    }
    
    @Override
    public void setColorFilter(ColorFilter cf)
    {
        mTextPaint.setColorFilter(cf);
        mCirclePaint.setColorFilter(cf);
    }
    
    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
    
    public static int toPixels(Context context, int size)
    {
        // Converts dp to pixels with rounding; e.g. 10 at density 1.5 gives 15.
        return Math.round(size * context.getResources().getDisplayMetrics().density);
    }
}
