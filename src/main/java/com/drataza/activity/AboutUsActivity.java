/*
 * Shows the about-us screen: onCreate inflates its layout, then init passes the activity to the
 * title bar as both its back and its home listener.
 */
package com.drataza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

public class AboutUsActivity extends BaseActivity {

    private TitleBarLayout aboutTitle;
    private Activity activity;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Stored so init can pass the activity itself to both title-bar listeners.
        activity=this;
        init();
    }

    private void init() {
        aboutTitle = (TitleBarLayout) findViewById(R.id.about_title);
        aboutTitle.setBackListener(activity);
        aboutTitle.setHomeListener(activity);
    }
}
