/*
 * Tells the user that the service named by the intent's "title" extra requires a VIP card, and
 * offers buttons to buy or activate one. initView reads the title, puts it into the title bar and
 * the message, and attaches one shared click listener to both buttons.
 */
package com.drataza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.util.TextViewUtils;

public class AppointmentExpertsIndexActivity extends BaseActivity {
    private String title;
    private Intent intent;
    private Button hykgmBtn,hykjhBtn;
    private TextView detailView;
    private TitleBarLayout titleView;
    /**
     * One listener serves both buttons and picks the target by the clicked view's id: the buy
     * button opens BuyVIPIndexActivity and the activate button opens VIPActiveActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.appointment_experts_index_hykgm_btn:
                    Intent intent = new Intent(AppointmentExpertsIndexActivity.this, BuyVIPIndexActivity.class);
                    startActivity(intent);
                    break;
                case R.id.appointment_experts_index_hykjh_btn:
                    intent = new Intent(AppointmentExpertsIndexActivity.this, VIPActiveActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_experts_index);
        initView();
    }

    private void initView(){
        intent = getIntent();
        title = intent.getStringExtra("title");
        hykgmBtn = (Button) findViewById(R.id.appointment_experts_index_hykgm_btn);
        hykjhBtn = (Button) findViewById(R.id.appointment_experts_index_hykjh_btn);
        titleView = (TitleBarLayout) findViewById(R.id.appointment_experts_index_title_rl);
        detailView = (TextView) findViewById(R.id.appointment_experts_index_detail);

        titleView.getCenterWidget().setText(title);
        // The message asks the user to buy and activate a membership card to use the named
        // service.
        detailView.setText("请您购买会员卡并激活，才能享受《"+title+"》这项服务哦~");

        //按钮间距设置：
        TextViewUtils.applyLetterSpacing(hykgmBtn,15.0F);
        // Both buttons get the same 15.0 letter spacing.
        TextViewUtils.applyLetterSpacing(hykjhBtn,15.0F);

        hykgmBtn.setOnClickListener(onClickListener);
        hykjhBtn.setOnClickListener(onClickListener);
        titleView.setBackListener(this);
        titleView.setHomeListener(this);
    }

}
