/*
 * A TextView that, after its normal drawing, strokes a light grey 1.5-pixel line down its right
 * edge and along its bottom edge.
 */
package com.drataza.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("DrawAllocation")
public class TxtBottomRightBorderLine extends TextView {

	public TxtBottomRightBorderLine(Context context) {
		super(context);
	}
	
	public TxtBottomRightBorderLine(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint is made on every draw, which the DrawAllocation suppression covers; the
		// lines lie on the outer edges, so part of each stroke falls outside the view.
		Paint paint = new Paint();
		paint.setColor(Color.rgb(212, 212, 212));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);
		canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight(),
				paint);

		canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(),
				paint);
	}

}
