/*
 * Draws a 90-degree arc as a 2.5-pixel, anti-aliased stroke inside a square whose top-left corner
 * sits at the view's origin. The value passed to setBj sets both the square's side and the arc's
 * start angle, and turns the colour white. While that value is zero, a fixed 188-pixel square, a
 * 188-degree start and green are used.
 */
package com.dallelin.pogowifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private Paint paint = new Paint();
	private int banj;

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CircleImageView(Context context) {
		super(context);
	}

	public void setBj(int bj) {
		this.banj = bj;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制圆弧
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		paint.setAntiAlias(true);// 画笔为抗锯齿
		paint.setColor(0xff107225);
		// The green set above is used only in the else branch. For example, banj 100 gives a white
		// arc in a 100x100 square, sweeping clockwise from 100 to 190 degrees.
		if(banj!=0){
			paint.setColor(0xffffffff);
			RectF oval1 = new RectF(0, 0, banj, banj);
			canvas.drawArc(oval1, banj, 90, false, paint);
		}else{
			RectF oval1 = new RectF(0, 0, 188, 188);
			canvas.drawArc(oval1, 188, 90, false, paint);
		}
	}
}
