package com.drataza.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drataza.R;

/**
 * The app's confirm dialog: a title, a message, a cancel button and an enter button. Enter runs
 * the caller's listener, which must dismiss the dialog itself; cancel dismisses it and then calls
 * the D7HDialogListener given to setCancelClick, if any. Back and outside touches do not close it.
 */
public class D7HDialog extends Dialog {
	private String title;
	private String content;
	private String cancelText;
	private int cancelVisibility = View.VISIBLE;
	private View.OnClickListener enterListener;
	private D7HDialogListener cancelListener;

	/**
	 * A notice: cancelVisibility is a View visibility (View.GONE leaves only the enter button).
	 */
	public D7HDialog(Context context, String content, int cancelVisibility,
			View.OnClickListener enterListener) {
		this(context, null, content, null, enterListener);
		this.cancelVisibility = cancelVisibility;
	}

	public D7HDialog(Context context, String content,
			View.OnClickListener enterListener) {
		this(context, null, content, null, enterListener);
	}

	public D7HDialog(Context context, String title, String content,
			View.OnClickListener enterListener) {
		this(context, title, content, null, enterListener);
	}

	/**
	 * A null or empty title or cancelText keeps the layout's text (提示, 取消).
	 */
	public D7HDialog(Context context, String title, String content,
			String cancelText, View.OnClickListener enterListener) {
		super(context, R.style.d7h_dialog);
		this.title = title;
		this.content = content;
		this.cancelText = cancelText;
		this.enterListener = enterListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d7h_dialog_base);
		setCancelable(false);

		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.d7h_dialog_title_text)).setText(title);
		}
		((TextView) findViewById(R.id.d7h_dialog_body_text)).setText(content);

		Button cancel = (Button) findViewById(R.id.d7h_dialog_cancel);
		if (!TextUtils.isEmpty(cancelText)) {
			cancel.setText(cancelText);
		}
		cancel.setVisibility(cancelVisibility);
		findViewById(R.id.d7h_dialog_line).setVisibility(cancelVisibility);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (cancelListener != null) {
					cancelListener.onCancelClick();
				}
			}
		});

		findViewById(R.id.d7h_dialog_enter).setOnClickListener(enterListener);
	}

	/**
	 * The listener whose onCancelClick runs after the cancel button closes the dialog.
	 */
	public void setCancelClick(D7HDialogListener listener) {
		this.cancelListener = listener;
	}

	/**
	 * What a screen that checks for updates (VersionUpdateUtils) is told.
	 */
	public interface D7HDialogListener {
		/** Whether a newer version was found; false lets the screen go on. */
		void onResultIsUpdate(boolean isUpdate);

		/** The check could not finish; isShow true means the screen should go on by itself. */
		void onException(boolean isShow);

		/** The update dialog's cancel button was pressed. */
		void onCancelClick();
	}
}
