/*
 * Draws a horizontal line through the vertical middle of the text view, with a shadow whose alpha
 * pulses, and show shows or hides the whole view. show(true) makes the view visible and starts a
 * handler loop. Each tick derives currentAlpColor from the next alpha_array step and the r/g/b
 * from setDiyTextColor, then invalidates. onDraw paints the line with that shadow on every draw.
 * show(false) hides the view, stops the loop and clears the text shadow.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlphaLineView extends TextView {
    private Paint paint;
    private float myAlpha = ALPHA_MINI;
    private int color_r = 0;
    private int color_g = 0;
    private int color_b = 0;
    private static final float ALPHA_MINI = 0.2f;// 小透明度
    private static final float ALPHA_MAX = 1.0f;
    private float[] alpha_array =
            {ALPHA_MINI, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, ALPHA_MAX,
                    0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f};
    private int alphaIndex = 0;
    boolean flag = false;
    private int currentAlpColor  = Color.BLACK;
    private int currentColor = Color.BLACK;

    public AlphaLineView(Context context) {
        this(context, null);
    }

    public AlphaLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // paint is the TextView's own text paint, so the style, size and shadow set here and in
        // onDraw also affect how the text is drawn.
        paint = getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(color_r, color_g, color_b));
        paint.setTextSize(15);
        paint.setStrokeWidth(2);
    }
    private void startDiyAnimation(boolean isStart){
        if(isStart){
            alphaIndex = 0;
            myAlpha = ALPHA_MINI;
            handler.sendEmptyMessage(0);
        }else{
            handler.removeMessages(0);
            // A zero radius removes the shadow layer, so no glow remains once the loop stops.
            setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
        }
    }

    public void setDiyTextColor(int r, int g, int b){
        color_r = r;
        color_g = g;
        color_b = b;
        // Only the line color changes here; the text color is left as it is.
        currentColor =  Color.rgb(color_r, color_g, color_b);
    }

    public void show(boolean isShow){
        if(isShow) {
            setVisibility(VISIBLE);
            startDiyAnimation(true);
        }else{
            setVisibility(GONE);
            startDiyAnimation(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShadowLayer(20, 3, 3, currentAlpColor);
        paint.setColor(currentColor);
        // Integer halving puts the line just above the centre: a 40 px view and a 41 px view both
        // draw it at y = 19.
        canvas.drawLine(0f, getHeight() / 2 - 1, getWidth(), getHeight() / 2 - 1, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Index 0 yields 51 and index 8 yields 255.
            int myAlpha = (int) (alpha_array[alphaIndex] * 255);
            currentAlpColor = Color.argb(
                    myAlpha, color_r, color_g, color_b);
            invalidate();
            alphaIndex++;
            alphaIndex %= alpha_array.length;
            flag = !flag;
            // The loop repeats every 100 ms until show(false) or a detach removes message 0.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
