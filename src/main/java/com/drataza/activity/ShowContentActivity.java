/*
 * Shows a title and body, passed as the "title" and "content" intent extras, in two text views,
 * and binds the title bar's back button to this activity.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

public class ShowContentActivity extends BaseActivity {
	private TextView txtTitle,titleContent;
	private TitleBarLayout btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_content);
		
		txtTitle = (TextView) findViewById(R.id.showContent_title);
		titleContent = (TextView) findViewById(R.id.showContent_content);
		btnBack = (TitleBarLayout) findViewById(R.id.showcontent_title);
		// Both extras are read once in onCreate; getStringExtra returns null for a missing one.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		txtTitle.setText(title);
		titleContent.setText(content);
		btnBack.setBackListener(this);
		
	}
	

}
