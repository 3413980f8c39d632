/*
 * Shows the agreement layout and passes the activity to the title bar as its back listener; no
 * home listener is set here.
 */
package com.drataza.activity;

import android.os.Bundle;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;

public class AgreementActivity extends BaseActivity {
    private TitleBarLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        init();
    }

    public void init(){
        btnBack = (TitleBarLayout)findViewById(R.id.topviewLayout_title);
        btnBack.setBackListener(this);
    }

}
