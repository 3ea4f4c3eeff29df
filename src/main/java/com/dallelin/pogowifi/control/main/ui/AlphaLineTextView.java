/*
 * Draws a glowing underline beneath its text, and the glow's alpha pulses while show(true) is in
 * effect. show sets isShowUnderLine and starts or stops a handler loop that reposts itself. Each
 * tick turns the next alpha_array step and the r/g/b from setDiyTextColor into currentAlpColor,
 * then invalidates, so onDraw paints the line and the text shadow with that color. A detach
 * removes the pending tick.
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

import com.dallelin.pogowifi.R;

public class AlphaLineTextView extends TextView {
    private Paint paint;
    private float myAlpha = ALPHA_MINI;
    private int color_r = 0;
    private int color_g = 0;
    private int color_b = 0;
    private static final float ALPHA_MINI = 0.2f;// 小透明度
    private static final float ALPHA_MAX = 1.0f;
    /**
     * One pulse climbs from 0.2 to 1.0 and falls back to 0.3 in 16 steps, so at 100 ms per step a
     * full cycle takes 1.6 s before it wraps.
     */
    private float[] alpha_array =
            {ALPHA_MINI, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, ALPHA_MAX,
                    0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f};
    private int alphaIndex = 0;
    int intCurrentAlpha = (int) (myAlpha * 255);
    boolean isShowUnderLine = false;
    private int currentAlpColor  = Color.BLACK;
    private int currentColor = Color.BLACK;

    public AlphaLineTextView(Context context) {
        this(context, null);
    }

    public AlphaLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(color_r, color_g, color_b));
        paint.setTextSize(15);
        paint.setStrokeWidth(2);
    }
    private void startDiyAnimation(boolean isStart){
        if(isStart){
            alphaIndex = 0;
            myAlpha = ALPHA_MINI;
            // Removing any queued tick first keeps a single loop running even when show(true) is
            // called twice; two chains would each repost and double the pulse rate.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }else{
            handler.removeMessages(0);
            invalidate();
        }
    }

    public void setDiyTextColor(int r, int g, int b){
        color_r = r;
        color_g = g;
        color_b = b;
        setTextColor(Color.rgb(r, g, b));
        currentColor = Color.rgb(color_r, color_g, color_b);
    }

    public void show(boolean isShow){
        if(isShow) {
            isShowUnderLine = true;
            startDiyAnimation(true);
        }else{
            setTextColor(getResources().getColor(R.color.black));
            isShowUnderLine = false;
            startDiyAnimation(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isShowUnderLine) {
            paint.setShadowLayer(20, 3, 3, currentAlpColor);
            paint.setColor(currentColor);
            // The line sits 4 px above the bottom edge and spans the full width: a 40 px tall view
            // draws it at y = 36.
            canvas.drawLine(0f, getHeight() - 4, getWidth(), getHeight() - 4, paint);
            // Setting the same shadow on the TextView makes the text glow along with the line.
            setShadowLayer(20, 3, 3, currentAlpColor);
        }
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
            // Index 0 gives (int)(0.2 * 255) = 51 and index 8 gives 255.
            intCurrentAlpha = (int) (alpha_array[alphaIndex] * 255);
            currentAlpColor = Color.argb(
                    intCurrentAlpha, color_r, color_g, color_b);

            invalidate();
            alphaIndex++;
            alphaIndex %= alpha_array.length;
            handler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
