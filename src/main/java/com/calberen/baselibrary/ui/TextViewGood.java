/*
 * Draws its own text one character at a time, wrapping at whichever character would overflow
 * rather than at word boundaries, and honours XML padding, margins, line spacing, a line limit
 * with "..." and optional vertical centring. The first onDraw after setText only measures: it
 * caches each character's width, counts wrapped lines and sets the view height, or when centred
 * requests layout and a redraw. Later passes, with isResetView true, draw from that cache.
 */
package com.calberen.baselibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calberen.baselibrary.R;

public class TextViewGood extends TextView {

	private String text;
	private float textShowWidth;// Canvas显示文字的宽度
	private int textColor;// 显示文字的颜色
	private float paddingLeft;
	private float textSize;
	private Paint paint = new Paint();
	/**
	 * Filled by the measuring pass; entries for newlines stay 0 and are never read while drawing.
	 */
	private float[] charWidths;// 每个字符的宽度
	private TypedArray ta;

	/**
	 * False means the next onDraw must re-measure; measuring sets it true and setText clears it.
	 */
	private boolean isResetView = false;
	private float sumWidth = 0;
	private int sumHeight = 0;
	private float lineSpacingExtra; //行间距
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	/**
	 * 0 means no limit.
	 */
	private int lines;//设置最大显示行数
	char[] textCharArray = null;
	private boolean isCenter;// 显示文字是否居中

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            XML里的属性
	 */

	public TextViewGood(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewGood, 0, 0);
		text = ta.getString(R.styleable.TextViewGood_text);
		// The default of 19 is used as raw pixels, since getDimension returns the fallback
		// unscaled.
		textSize = ta.getDimension(R.styleable.TextViewGood_textSize, 19);
		textColor = ta.getColor(R.styleable.TextViewGood_textColor, 0xffffffff);
		paddingLeft = ta.getDimension(R.styleable.TextViewGood_paddingLeft, 0);
		paddingRight = ta.getDimension(R.styleable.TextViewGood_paddingRight, 0);
		marginLeft = ta.getDimension(R.styleable.TextViewGood_layout_marginLeft, 0);
		marginRight = ta.getDimension(R.styleable.TextViewGood_layout_marginRight, 0);
		lineSpacingExtra = ta.getDimension(R.styleable.TextViewGood_lineSpacing, 0);
		lines = ta.getInt(R.styleable.TextViewGood_lines, 0);
		isCenter = ta.getBoolean(R.styleable.TextViewGood_isCenter, false);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		ta.recycle();

	}

	/**
	 * 设置要显示的文字
	 * 
	 * @param newText
	 */
	public void setText(String newText) {
		text = newText;
		isResetView = false;
		sumWidth = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		/** Draw the text on canvas. */
		textShowWidth = this.getWidth() - paddingLeft-paddingRight-marginLeft-marginRight;
		if (text != null) {
			float drawedWidth = 0;
			int lineCount = 0;
			if (isResetView == false) {
				textCharArray = text.toCharArray();
				charWidths = new float[textCharArray.length];
				for (int i = 0; i < textCharArray.length; i++) {
					float charWidth = 0;
					if (textCharArray[i] == '\t') {
						charWidth = paint.measureText(" ") * 2;
					} else {
						charWidth = paint.measureText(textCharArray, i, 1);
					}
					if (textCharArray[i] == '\n') {
						lineCount++;
						sumWidth = 0;
					} else {
						// Wraps before a character that does not fit: with 100px available, 95px
						// used and a 10px character, 5 < 10, so the character starts a new line.
						if (textShowWidth - sumWidth < charWidth) {
							lineCount++;
							sumWidth = 0;
						}
						sumWidth += charWidth;
						charWidths[i] = charWidth;
					}
				}
				
				isResetView = true;
				//统计行数
				if(isCenter){
					// lineCount counts breaks, so the line total is breaks + 1, capped at the
					// limit: 3 breaks with lines=2 gives 2.
					if(0 != lines && (lineCount+1)>lines){
						lineCount = lines;
					} else{
						lineCount++;
					}
					sumHeight = (int) (lineCount * textSize);
					requestLayout();
					invalidate();
					return;
				} else {
					// Example: 2 breaks, textSize 19, spacing 4 gives 3*19 + 2*4 + 5 = 70px.
					sumHeight = (int) ((lineCount+1) * textSize+lineCount*lineSpacingExtra+5);
					this.setHeight(sumHeight);
				}
			} else {
				if(isCenter){
					// Integer arithmetic: height 100 and sumHeight 38 give (62/2)-5 = 26px down.
					float centerNum = (this.getHeight() - sumHeight) / 2-5;
					canvas.translate(0, centerNum);
				}
				lineCount = 0;
				int sumLineSpacing = 0;
				for (int i = 0; i < textCharArray.length; i++) {
					if (textCharArray[i] == '\n') {
						sumLineSpacing += lineSpacingExtra;
						lineCount++;
						drawedWidth = 0;
					} else {
						// On the last allowed line, the first character that does not fit is
						// replaced by "..." and drawing stops.
						if(0 != lines && (lineCount+1) == lines && textShowWidth - drawedWidth < charWidths[i]){
							sumLineSpacing += lineSpacingExtra;
							canvas.drawText("...", paddingLeft + drawedWidth, (lineCount + 1) * textSize + sumLineSpacing, paint);
							return;
						}
						if (textShowWidth - drawedWidth < charWidths[i]) {
							sumLineSpacing += lineSpacingExtra;
							lineCount++;
							drawedWidth = 0;
						}
						// The baseline of 0-based line n is (n+1)*textSize plus the spacing added
						// so far.
						canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, sumLineSpacing + (lineCount + 1) * textSize, paint);
						drawedWidth += charWidths[i];
					}
				}

			}
		}
	}
}
