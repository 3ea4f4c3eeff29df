/*
 * Makes the text glow by cycling the alpha of its text shadow. Callers drive it directly through
 * startDiyAnimation. While it runs, a handler sets a radius-30 shadow every 100 ms, using the
 * setDiyTextColor color and the next alpha from the 16-step table. Stopping removes the tick and
 * sets a zero-radius shadow.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * AlphaTextView class
 * <p>渐变文字</p>
 */
public class AlphaTextView extends TextView {
    private float myAlpha = ALPHA_MINI;
    private int color_r = 0;
    private int color_g = 0;
    private int color_b = 0;

    private static final float ALPHA_MINI = 0.2f;// 小透明度
    private static final float ALPHA_MAX = 1.0f;
    private float[] alpha_array = {ALPHA_MINI, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, ALPHA_MAX, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f};
    private int alphaIndex = 0;

    public AlphaTextView(Context context){
        super(context, null);
    }
    public AlphaTextView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void startDiyAnimation(boolean isStart){
        if(isStart){
            alphaIndex = 0;
            myAlpha = ALPHA_MINI;
            // Restart the pulse from the first, dimmest step, an alpha of 51 out of 255.
            handler.sendEmptyMessage(0);
        }else{
            handler.removeMessages(0);
            setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
        }
    }

    public void setDiyTextColor(int r, int g, int b){
        color_r = r;
        color_g = g;
        color_b = b;
        setTextColor(Color.rgb(r, g, b));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int myAlpha = (int)(alpha_array[alphaIndex] * 255);

            // The shadow is offset 3 px right and down and uses the text's own color channels, so
            // only its alpha changes from tick to tick.
            setShadowLayer(30, 3, 3, Color.argb(myAlpha, color_r, color_g, color_b));

            alphaIndex ++;
            // Wrap after the 16th step so the pulse repeats: index 15 (0.3) is followed by index 0
            // (0.2).
            alphaIndex %= alpha_array.length;
            handler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
