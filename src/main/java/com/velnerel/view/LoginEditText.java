/*
 * An EditText that draws a gray underline one pixel above its bottom edge. The line is drawn after
 * the normal drawing, so it sits over the field's content; the paint keeps its default zero stroke
 * width, which draws a hairline.
 */
package com.velnerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 绘制EditText最下面线的位置
 */
public class LoginEditText extends EditText {
	private Paint mPaint = new Paint();

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				mPaint);
	}
}
