/*
 * A title bar view that inflates a left image, a center text and a right button into itself, then,
 * when built from XML, applies visibility and text from the titleBar attributes. Callers wire
 * behavior afterwards: setBackListener makes the left image finish an activity, and
 * setHomeListener makes the right button return to HomeActivity. The getters hand out the same
 * three child views for further styling.
 */
package com.drataza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.activity.HomeActivity;
import com.calberen.baselibrary.entity.MainApplication;

public class TitleBarLayout extends RelativeLayout {

	private ImageView leftWidget = null;
	private Button rightWidget = null;
	private TextView centerWidget = null;

	public TitleBarLayout(Context context) {
		super(context);
		// Passing true attaches the inflated children to this layout, so findViewById below can
		// find them; the casts need the layout's views to be of exactly these kinds.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		leftWidget = (ImageView) findViewById(R.id.titlebar_left);
		rightWidget = (Button) findViewById(R.id.titlebar_right);
		centerWidget = (TextView) findViewById(R.id.titlebar_center);
	}
	
	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		leftWidget = (ImageView) findViewById(R.id.titlebar_left);
		rightWidget = (Button) findViewById(R.id.titlebar_right);
		centerWidget = (TextView) findViewById(R.id.titlebar_center);
		// getIndexCount covers only attributes actually given in the XML, so an omitted attribute
		// leaves the inflated layout's setting in place, and the default true in getBoolean is
		// never used for it.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.titleBar);
		int length = ta.getIndexCount();
		for (int i = 0; i < length; i++) {
			int resId = ta.getIndex(i);
			switch (resId) {

			// left button visibility
			case R.styleable.titleBar_left_visible:
				boolean l = ta.getBoolean(resId, true);
				if (l) {
					leftWidget.setVisibility(View.VISIBLE);
				}else{
					// GONE rather than INVISIBLE, so a hidden side gives up its space in the
					// relative layout.
					leftWidget.setVisibility(View.GONE);
				}
				break;
				
			// title visibility
			case R.styleable.titleBar_center_visible:
				boolean t = ta.getBoolean(resId, true);
				if (t) {
					centerWidget.setVisibility(View.VISIBLE);
				}else{
					centerWidget.setVisibility(View.GONE);
				}
				break;
				
			// right button visibility
			case R.styleable.titleBar_right_visible:
				boolean r = ta.getBoolean(resId, true);
				if (r) {
					rightWidget.setVisibility(View.VISIBLE);
				}else{
					rightWidget.setVisibility(View.GONE);
				}
				break;
				
			// title text
			case R.styleable.titleBar_center_text:
				String tName = ta.getString(resId);
				centerWidget.setText(tName);
				break;
				
			// right button text
			case R.styleable.titleBar_right_text:
				String rName = ta.getString(resId);
				rightWidget.setText(rName);
				break;
				
			}
		}
		// The TypedArray comes from a shared pool and must be recycled once every index has been
		// read.
		ta.recycle();
		
	}
	
	public void setBackListener(final Activity activity){
		getLeftWidget().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * The activity's Application must be a MainApplication, or the click throws
	 * ClassCastException.
	 */
	public void setHomeListener(final Activity activity){
		getRightWidget().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(activity,HomeActivity.class);
				intent.putExtra("isUpdate", false);
				
				// closeAllActivity runs before startActivity, and the start still uses the passed
				// activity as its context.
				MainApplication mainApplication=(MainApplication)activity.getApplication();
				mainApplication.closeAllActivity();
				activity.startActivity(intent);

			}
		});
	}
	public ImageView getLeftWidget() {
		return leftWidget;
	}

	public Button getRightWidget() {
		return rightWidget;
	}

	public TextView getCenterWidget() {
		return centerWidget;
	}

}
