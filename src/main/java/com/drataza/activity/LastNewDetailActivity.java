/*
 * Shows the announcement text from the "message" extra in a single TextView.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drataza.R;

/**
 * 通知公告详情
 */
public class LastNewDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.last_new_detail);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras must be present and "message" non-null; trim removes surrounding whitespace
		// before the text is shown.
		String newMessage = bundle.getString("message");
		newMessage = newMessage.trim();
		
		TextView mTextView = (TextView) findViewById(R.id.last_new_detail_text);
		mTextView.setText(newMessage);
	}
}
