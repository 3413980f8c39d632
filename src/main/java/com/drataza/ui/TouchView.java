package com.drataza.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image that ViewArea shows full screen. It keeps the screen size it was made for and leaves
 * touches to ViewArea, which closes the viewer on the first one.
 */
public class TouchView extends ImageView {
	private int screenW;
	private int screenH;

	public TouchView(Context context, int screenW, int screenH) {
		super(context);
		this.screenW = screenW;
		this.screenH = screenH;
	}
}
