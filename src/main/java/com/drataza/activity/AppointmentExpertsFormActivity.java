/*
 * Shows a form for booking an expert appointment and sends it to the server as JSON. onCreate
 * binds every field, then init checks the intent for a ReserveBo extra: if one is present, the
 * form is prefilled and switched to update mode; otherwise it creates a new booking. init also
 * wires the department picker dialog, the time widget, the submit button and the history link.
 * submit calls vilidate, which either marks empty fields in red and returns null, or serializes a
 * ReserveBo. Only a non-null result is posted, to the update or the add URL depending on whether a
 * ReserveBo was passed in.
 */
package com.drataza.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataza.R;
import com.drataza.bean.ReserveBo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HListDialog;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.StringUtils;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.calberen.baselibrary.util.DateUtil;
import com.calberen.baselibrary.util.GsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AppointmentExpertsFormActivity extends BaseActivity {
    private TitleBarLayout title;
    private LinearLayout xzksLL;
    private Button submitBtn;
    private TextView branchTxt;
    private EditText reserveTimeEdt;
    private EditText renameEdt;
    private EditText mobileEdt;
    private EditText doctorNameEdt;
    private EditText hospitalNameEdt;
    private EditText sickstateEdt;
    private CheckBox iftogetherCkb;
    private CheckBox ifcarCkb;
    private CheckBox ifhotelCkb;
    private EditText otherEdt;
    private D7HListDialog d7hListDialog;
    /**
     * Root layout, kept so submit can pass it to D7HttpClient.post and vilidate can make it
     * focusable after a failed check.
     */
    private LinearLayout view;
    private TextView oldTxt;
    private ReserveBo reserve=null;
    /**
     * True until the first run of vilidate, which saves each field's original hint as its tag
     * before any hint is overwritten.
     */
    private boolean isOne=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated by hand so the root LinearLayout is held in view before it becomes the content
        // view.
        view = (LinearLayout) inflater.inflate(R.layout.activity_appointment_experts_form, null, false);
        setContentView(view);
        title = (TitleBarLayout) findViewById(R.id.appointment_experts_form_title_rl);
        xzksLL = (LinearLayout) findViewById(R.id.appointment_experts_form_xzks_ll);
        submitBtn = (Button) findViewById(R.id.appointment_experts_form_submit_btn);
        branchTxt = (TextView) findViewById(R.id.appointment_experts_form_branch_txt);
        reserveTimeEdt = (EditText) findViewById(R.id.appointment_experts_form_reserveTime_edt);
        renameEdt = (EditText) findViewById(R.id.appointment_experts_form_rename_edt);
        mobileEdt = (EditText) findViewById(R.id.appointment_experts_form_mobile_edt);
        doctorNameEdt = (EditText) findViewById(R.id.appointment_experts_form_doctorName_edt);
        hospitalNameEdt = (EditText) findViewById(R.id.appointment_experts_form_hospitalName_edt);
        reserveTimeEdt = (EditText) findViewById(R.id.appointment_experts_form_reserveTime_edt);
        sickstateEdt = (EditText) findViewById(R.id.appointment_experts_form_sickstate_edt);
        iftogetherCkb = (CheckBox) findViewById(R.id.appointment_experts_form_iftogether_ckb);
        ifcarCkb = (CheckBox) findViewById(R.id.appointment_experts_form_ifcar_ckb);
        ifhotelCkb = (CheckBox) findViewById(R.id.appointment_experts_form_ifhotel_ckb);
        otherEdt = (EditText) findViewById(R.id.appointment_experts_form_other_edt);
        oldTxt=(TextView) findViewById(R.id.appointment_experts_form_log_txt);
        // Underlines the history link text and smooths its edges.
        oldTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        oldTxt.getPaint().setAntiAlias(true);
        init();
    }

    /**
     * 更新  赋值
     * @param reserve
     */
    public void updateInit(ReserveBo reserve){
        // In edit mode the submit button reads "Update" (更新).
        submitBtn.setText("更新");
        branchTxt.setTextColor(this.getResources().getColor(R.color.black));
        branchTxt.setText(reserve.getBranch());
        // tag_1 marks that a real department was chosen. vilidate reads the branch text only when
        // this tag is set, because the same TextView also shows placeholder and error prompts.
        branchTxt.setTag(R.id.tag_1, reserve.getBranch());
        renameEdt.setText(reserve.getReName());
        mobileEdt.setText(reserve.getMobile());
        doctorNameEdt.setText(reserve.getDoctorName());
        hospitalNameEdt.setText(reserve.getHospitalName());
        reserveTimeEdt.setText(reserve.getReserveTime());
        sickstateEdt.setText(reserve.getSickstate());
        // The record stores each flag as 1 for yes. Any other value, including the 2 that vilidate
        // writes for unchecked, leaves the box unchecked.
        iftogetherCkb.setChecked((reserve.getIftogether() == 1)?true:false);
        ifcarCkb.setChecked((reserve.getIfcar() == 1)?true:false);
        ifhotelCkb.setChecked((reserve.getIfhotel() == 1)?true:false);
        otherEdt.setText(reserve.getOther());
    }
    private void init() {
        title.setBackListener(this);
        title.setHomeListener(this);
        //绑定预约信息对象
        reserve=(ReserveBo)this.getIntent().getSerializableExtra("ReserveBo");
        // Any ReserveBo extra switches the form to edit mode. The field keeps the record, so
        // submit picks the update URL and vilidate copies its id into the new object.
        if(null!=reserve){
            updateInit(reserve);
        }

        // Department names come from the planets_array resource. The dialog's click position
        // indexes straight into this same array, so the list shown and items always line up.
        String[] items = getResources().getStringArray(R.array.planets_array);
        d7hListDialog = new D7HListDialog(this, "选择科室", items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String branch = items[position];
                // Resets the colour to black in case vilidate earlier turned the prompt red.
                branchTxt.setTextColor(AppointmentExpertsFormActivity.this.getResources().getColor(R.color.black));
                branchTxt.setText(branch);
                branchTxt.setTag(R.id.tag_1, branch);
                d7hListDialog.dismiss();
            }
        });
        xzksLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d7hListDialog.show();
            }
        });
        DateUtil dateUtil = new DateUtil();
        // Widget is an inner class of DateUtil, so it needs an enclosing DateUtil instance; it is
        // then given reserveTimeEdt through setEditTextForAlertTimer.
        DateUtil.Widget widget = dateUtil.new Widget(this);
        widget.setEditTextForAlertTimer(reserveTimeEdt);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //查看历史预约单
        oldTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AppointmentExpertsFormActivity.this,AppointmentExpertsListActivity.class);
                startActivity(intent);
            }
        });
    }

    public void submit() {
        // Null when any required field is empty. In that case vilidate has already marked the
        // fields and shown a toast, so no request is sent.
        String jsondata = vilidate();
        RequestParams params = new RequestParams();
        String url;
        if(null!=reserve){
            url=Cache.UPDATE_RESERVE;
        }else{
            url=Cache.ADD_RESERVE;
        }
        params.put("data", jsondata);
        if(null!=jsondata){
            D7HttpClient.post(this,view, url, params,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    String code = response.optString("code");
                    // Only code "200" counts as success: the server's message is shown and the
                    // booking list is opened. Any other code gets a generic parse-error toast.
                    if("200".equals(code)){
                        String message = response.optString("message");
                        DialogAlertUtil.showToast(AppointmentExpertsFormActivity.this,message);
                        Intent intent = new Intent(AppointmentExpertsFormActivity.this, AppointmentExpertsListActivity.class);
                        startActivity(intent);
                    }else{
                        DialogAlertUtil.showToast(AppointmentExpertsFormActivity.this, "亲，对不起，解析数据出错！");
                    }
                }
                @Override
                public void onFailure(Throwable error, JSONObject errorResponse){
                    DialogAlertUtil.showToast(AppointmentExpertsFormActivity.this,"服务未响应！");
                }
            });
        }
    }

    /**
     * Collects the form values, checks the required ones and returns the booking as JSON, or null
     * when a required field is empty. For example, if only the mobile field is left empty,
     * mobileEdt gets a red hint built as "请填写" plus its original hint plus "...", a toast appears
     * and null is returned.
     */
    public String vilidate(){
        String jsondata=null;
        String reName=renameEdt.getText().toString();
        String mobile=mobileEdt.getText().toString();
        String doctorName=doctorNameEdt.getText().toString();
        // Stays empty unless a department was chosen from the dialog, so the placeholder or an
        // earlier error prompt is never sent as the department.
        String branch="";
        if(branchTxt.getTag(R.id.tag_1) != null){
            branch = branchTxt.getText().toString();
        }
        String reserveTime=reserveTimeEdt.getText().toString();
        String sickstate=sickstateEdt.getText().toString();
        String hospitalName=hospitalNameEdt.getText().toString();
        // Checkboxes are encoded as 1 for checked and 2 for unchecked.
        int iftogether=iftogetherCkb.isChecked()?1:2;
        int ifcar=ifcarCkb.isChecked()?1:2;
        int ifhotel=ifhotelCkb.isChecked()?1:2;
        String other=otherEdt.getText().toString();
        // The booking is tied to the id of the user held by the application object.
        int customerId= ((DrataZaApplication)getApplication()).getUserInfo().getId();

        //未初始化不应执行 校验 第一次静态初始化一下 校验变色
        boolean flag=true;
        // Each original hint is saved only once, here. Later failed checks rebuild the hint from
        // this tag, so a second failure shows the same prompt instead of nesting "请填写" again.
        if(isOne){
            renameEdt.setTag(renameEdt.getHint());
            mobileEdt.setTag(mobileEdt.getHint());
            doctorNameEdt.setTag(doctorNameEdt.getHint());
            branchTxt.setTag(R.id.tag_2, branchTxt.getHint());
            reserveTimeEdt.setTag(reserveTimeEdt.getHint());
            sickstateEdt.setTag(sickstateEdt.getHint());
            otherEdt.setTag(otherEdt.getHint());
            hospitalNameEdt.setTag(hospitalNameEdt.getHint());
            isOne=false;
        }
        //校验
        if(StringUtils.isEmpty(reName)){
            renameEdt.setHintTextColor(0xFFFF0000);
            renameEdt.setHint("请填写"+renameEdt.getTag()+"...");
            // Clears the field so the red prompt hint shows in place of the text.
            renameEdt.setText("");
            flag=false;
        }
        if(StringUtils.isEmpty(mobile)){
            mobileEdt.setHintTextColor(0xFFFF0000);
            mobileEdt.setHint("请填写"+mobileEdt.getTag()+"...");
            mobileEdt.setText("");
            flag=false;
        }
        if(StringUtils.isEmpty(doctorName)){
            doctorNameEdt.setHintTextColor(0xFFFF0000);
            doctorNameEdt.setHint("请填写"+doctorNameEdt.getTag()+"...");
            doctorNameEdt.setText("");
            flag=false;
        }
        // The department TextView gets no rebuilt hint; instead its own text becomes a red "please
        // choose" prompt.
        if(StringUtils.isEmpty(branch)){
            branchTxt.setTextColor(0xFFFF0000);
            branchTxt.setText("请选择...");
            flag=false;
        }
        if(StringUtils.isEmpty(reserveTime)){
            reserveTimeEdt.setHintTextColor(0xFFFF0000);
            reserveTimeEdt.setHint("请填写"+reserveTimeEdt.getTag()+"...");
            reserveTimeEdt.setText("");
            flag=false;
        }
        if(StringUtils.isEmpty(sickstate)){
            sickstateEdt.setHintTextColor(0xFFFF0000);
            sickstateEdt.setHint("请填写"+sickstateEdt.getTag()+"...");
            sickstateEdt.setText("");
            flag=false;
        }
        if(StringUtils.isEmpty(hospitalName)){
            hospitalNameEdt.setHintTextColor(0xFFFF0000);
            hospitalNameEdt.setHint("请填写"+hospitalNameEdt.getTag()+"...");
            hospitalNameEdt.setText("");
            flag=false;
        }
        // Every check runs before this test, so all empty fields are marked at once rather than
        // just the first.
        if(!flag){
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            DialogAlertUtil.showToast(this, "您还没有填写完哦，请耐心填完吧！");
            return jsondata;
        }else {
            ReserveBo reserve = new ReserveBo(customerId, reName, hospitalName, branch, doctorName, reserveTime, mobile, sickstate, iftogether, ifcar, ifhotel, other);
            // In edit mode the new object carries the existing record's id, so the update request
            // refers to the same booking.
            if(null!=this.reserve) reserve.setId(this.reserve.getId());
            jsondata = GsonUtils.objToJson(reserve);
            return jsondata;
        }
    }
}
