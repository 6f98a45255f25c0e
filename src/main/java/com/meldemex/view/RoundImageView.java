/*
 * Draws its drawable as a circle. onDraw converts the drawable to a bitmap, takes the smaller of
 * the padded width and height as the diameter, and draws toRoundBitmap's result centred in the
 * whole view. When no bitmap comes back or the padded area has no size, the normal ImageView
 * drawing runs instead.
 */
package com.meldemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldemex.DisplayUtils;

/**
 * An ImageView that shows its picture cropped to a circle. Drawables that are not bitmaps are drawn
 * as they are.
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = DisplayUtils.drawableToBitmap(getDrawable());
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (bitmap == null || size <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Centring uses the full view size, not the padded box: a 200x100 view with no padding
        // gets a 100px circle drawn at x=50, y=0.
        canvas.drawBitmap(toRoundBitmap(bitmap, size), (getWidth() - size) / 2f, (getHeight() - size) / 2f, null);
    }

    /**
     * Crops the centre square of bitmap, scales it to size x size and cuts it to a circle.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        // A 300x200 bitmap gives side 200, left 50 and top 0, so its middle 200x200 square is
        // scaled into the circle.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only where the
        // circle lies, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }
}
