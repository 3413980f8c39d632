package com.drataza.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Full-screen viewer that shows a bitmap inside a dialog. The image is shrunk to the display size
 * and closes on the first touch.
 */
public class ViewArea extends FrameLayout{
	
	public TouchView touchView;
	private DisplayMetrics dm;
	private int imgW;
	private int imgH;
	private int imgDisplayW;
	private int imgDisplayH;
	
	private Dialog dialog;
	private Bitmap bitmap;
	public ViewArea(Dialog dialog, Bitmap bitmap) {
		super(dialog.getContext());
		this.bitmap=bitmap;
		this.dialog=dialog;
		imgDisplayW=dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		imgDisplayH=dialog.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		touchView = new TouchView(dialog.getContext(),imgDisplayW,imgDisplayH);
		touchView.setImageBitmap(bitmap);
		imgW=bitmap.getWidth();
		imgH=bitmap.getHeight();
		int layout_w=0;
		int layout_h=0;
		if(imgW>imgDisplayW){
			layout_w=imgDisplayW;
		}else{
			layout_w=imgW;
		}
		
		if(imgH>imgDisplayH){
			layout_h=imgDisplayH; 
		}else{
			layout_h=imgH; 
		}
		
		// The side that is longer than the display's in proportion decides the scaling, and the
		// aspect ratio is kept. Example: a 2000x1000 image on a 1080x1920 display gives a width of
		// 1080 and a height of 1000*1080/2000 = 540.
		if(imgW*imgDisplayH>=imgH*imgDisplayW){
			if(layout_w==imgDisplayW){
				layout_h=(int)(imgH*((float)imgDisplayW/(float)imgW));
			}
		}else{
			if(layout_h==imgDisplayH){
				layout_w=(int)(imgW*((float)imgDisplayH/(float)imgH));
			}
		}
		
		touchView.setLayoutParams(new LayoutParams(layout_w,layout_h));
		addView(touchView);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dialog.dismiss();
			bitmap.recycle();
			break;
		}

		return super.onTouchEvent(event);
	}

}
