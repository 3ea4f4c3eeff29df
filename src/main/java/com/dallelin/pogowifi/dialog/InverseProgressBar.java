/*
 * A View that spins the img_loading bitmap. Each onDraw adds 5 degrees to a matrix that persists
 * between draws and applies it. While running, it requests the next draw, so the image keeps
 * turning until stop() is called.
 */
package com.dallelin.pogowifi.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dallelin.pogowifi.R;

public class InverseProgressBar extends View {

    private Bitmap drawable;
    /**
     * Half the bitmap width, used as the pivot for both x and y, so it is the centre only when the
     * bitmap is square.
     */
    private float r;
    Paint paint;
    Matrix matrix = new Matrix();
    private boolean isRunning = false;

    public void start(){
        isRunning = true;
        invalidate();
    }

    /**
     * The current angle is kept, and any later draw still adds one more 5-degree step.
     */
    public void stop(){
        isRunning = false;
    }

    public InverseProgressBar(Context context) {
        super(context);
        init(context);
    }

    public InverseProgressBar(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public InverseProgressBar(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init(context);
    }

    private void init(Context context){
        drawable = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_loading);
        r = drawable.getWidth()/2;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and sizes the view as a square as wide as the bitmap.
        int w = drawable.getWidth();
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawable == null){
            return;
        }


        // The rotation accumulates: after 72 draws the image has turned 360 degrees.
        matrix.postRotate(5,r, r);
        canvas.concat(matrix);
        canvas.drawBitmap(drawable, 0, 0,paint);
        if (isRunning) {
            // invalidate() schedules the next frame, and the 15 ms sleep paces the frames by
            // blocking the drawing thread each time.
            invalidate();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
            }
        }
    }

}
