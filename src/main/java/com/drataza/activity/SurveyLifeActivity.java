/*
 * Collects an eight-question lifestyle questionnaire made of text fields, radio groups and two
 * checkbox groups, and posts the answers to the server. Pressing commit runs checkValues, which
 * first gathers the two checkbox groups. It then checks each question in order and stops with a
 * toast at the first unanswered one. When all checks pass, it fills questionList through setInput,
 * one call per radio choice or text field. createJson wraps the list with the user's id and type
 * 1, and D7HttpClient posts it. A SUCCESS reply opens a dialog that closes the activity, and
 * finish then recycles the header bitmap.
 */
package com.drataza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.drataza.R;
import com.drataza.bean.AnswerVo;
import com.drataza.bean.QuestionVo;
import com.drataza.bean.SaveAnswersVo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.D7HDialog;
import com.drataza.ui.TitleBarLayout;
import com.drataza.utils.GsonUtil;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活方式调查
 *
 */
public class SurveyLifeActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private Activity context;
	/**
	 * Root view kept so checkValues can pass it to D7HttpClient.post.
	 */
	private View lifeLayout;
	
	private ImageView lifeImageView;
	/**
	 * Decoded header image, recycled in finish.
	 */
	private Bitmap imgBitmap;
	
	/**
	 * Radio groups whose content descriptions hold the question ids. The checked button's content
	 * description is the chosen answer id.
	 */
	private RadioGroup rgSecond,rgThird,rgSixth,rgSeventh,rgEighth;
	/**
	 * Text fields. Each field's content description is its answer id and its text is the answer
	 * value. Only first_kqs is checked for being empty, so the others are sent as typed, blank
	 * included.
	 */
	private EditText first_kqs,
	second_temperance,second_wine_age,second_spirit,second_beer,second_yellow_wine,second_red_wine,
	third_nian,third_yue,third_smoking_age,third_zhi,third_bao,third_smoke_age,
	five_medicine,five_time,
	sixth_sport_time,sixth_sport_what,
	seventh_attending,seventh_take_time,
	eighth_take_type,eighth_take_time;
	
	/**
	 * Checkbox groups for questions four and five. Every child is cast to CheckBox, and each
	 * group's content description is the question id.
	 */
	private LinearLayout fourLayout,fiveLayout;
	
	private TitleBarLayout title;
	private Button lifeCommitBtn;
	/**
	 * 装问题的数据结构
	 */
	private List<QuestionVo> questionList = new ArrayList<QuestionVo>();
	private final String url = Cache.saveAnsersUrl;
	/**
	 * Success dialog, kept in a field so its button listener can dismiss it.
	 */
	private Dialog lifeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifeLayout = getLayoutInflater().inflate(R.layout.activity_survey_life, null);
		setContentView(lifeLayout);
		context = SurveyLifeActivity.this;
		initView();
		
	}
	
	private void initView() {
		lifeImageView = (ImageView) findViewById(R.id.life_img);
		imgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.survey_life);
		lifeImageView.setImageBitmap(imgBitmap);
		
		fourLayout = (LinearLayout) findViewById(R.id.life_four_liner);
		fiveLayout = (LinearLayout) findViewById(R.id.life_five_liner);
		
		title = (TitleBarLayout) findViewById(R.id.life_title);
		lifeCommitBtn = (Button) findViewById(R.id.life_commit);
		
		rgSecond = (RadioGroup) findViewById(R.id.life_rg_second);
		rgThird = (RadioGroup) findViewById(R.id.life_rg_third);
		rgSixth = (RadioGroup) findViewById(R.id.life_rg_sixth);
		rgSeventh = (RadioGroup) findViewById(R.id.life_rg_seventh);
		rgEighth = (RadioGroup) findViewById(R.id.life_rg_eighth);
		
		first_kqs = (EditText) findViewById(R.id.life_first_kqs_num);//第一题输入框
		second_temperance = (EditText) findViewById(R.id.life_second_temperance);
		second_wine_age = (EditText) findViewById(R.id.life_second_wine_age);
		second_beer = (EditText) findViewById(R.id.life_second_beer);
		second_red_wine = (EditText) findViewById(R.id.life_second_red_wine);
		second_spirit = (EditText) findViewById(R.id.life_second_spirit);
		second_yellow_wine = (EditText) findViewById(R.id.life_second_yellow_wine);
		third_nian = (EditText) findViewById(R.id.life_third_nian);
		third_yue = (EditText) findViewById(R.id.life_third_yue);
		third_smoking_age = (EditText) findViewById(R.id.life_third_smoking_age);
		third_zhi = (EditText) findViewById(R.id.life_third_zhi);
		third_bao = (EditText) findViewById(R.id.life_third_bao);
		third_smoke_age = (EditText) findViewById(R.id.life_third_smoke_age);
		five_medicine = (EditText) findViewById(R.id.life_five_medicine);
		five_time = (EditText) findViewById(R.id.life_five_time);
		sixth_sport_time = (EditText) findViewById(R.id.life_sixth_sport_time);
		sixth_sport_what = (EditText) findViewById(R.id.life_sixth_sport_what);
		seventh_attending = (EditText) findViewById(R.id.life_seventh_attending);
		seventh_take_time = (EditText) findViewById(R.id.life_seventh_take_time);
		eighth_take_type = (EditText) findViewById(R.id.life_eighth_take_type);
		eighth_take_time = (EditText) findViewById(R.id.life_eighth_take_time);
		//设置监听器
		lifeCommitBtn.setOnClickListener(this);
		// The title bar's back and home actions receive this activity.
		title.setBackListener(context);
		title.setHomeListener(context);
	}
	
	/**
	 * 释放bitmap
	 */
	@Override
    public void finish() {
        super.finish();
        // imgBitmap is set to null below, so a repeated finish skips this block.
        if (imgBitmap != null && !imgBitmap.isRecycled()) {
        	lifeImageView.setImageDrawable(null);// the window still draws while it closes
        	imgBitmap.recycle();
        	imgBitmap = null;
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.life_commit:
			// Any exception here is printed and shown as a failed submission. Such exceptions
			// include an unparsable id, a child that is not a CheckBox, a missing checked button
			// or missing user info.
			try {
				checkValues();
			} catch (Exception e) {
				e.printStackTrace();
				DialogAlertUtil.showToast("提交失败，请检查！", context, 0);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 判空 提交哪些问卷
	 * @throws Exception 
	 */
	private void checkValues() throws Exception{
		//每次提交重新收集答案
		questionList.clear();
		// Both checkbox groups are collected before validation, so their entries sit in
		// questionList even when a later check fails. The clear at the next submit removes them.
		// Example: boxes 20 and 21 checked in a group with id 4 give one entry {4: [20, 21]}.
		int fourCheck = 0;
		for(int i=0;i<fourLayout.getChildCount();i++){
			CheckBox cbBox = (CheckBox) fourLayout.getChildAt(i);
			if( cbBox.isChecked() ){
				fourCheck++;
				setInput(fourLayout.getContentDescription().toString(), cbBox.getContentDescription().toString(), null, 1);
			}
		}
		int fiveCheck = 0;
		for(int i=0;i<fiveLayout.getChildCount();i++){
			CheckBox cbBox = (CheckBox) fiveLayout.getChildAt(i);
			if( cbBox.isChecked() ){
				fiveCheck++;
				setInput(fiveLayout.getContentDescription().toString(), cbBox.getContentDescription().toString(), null, 1);
			}
		}
		
		// Checks run in question order and only the first unanswered one is reported. An empty
		// first field fails even when everything else is answered.
		if (  TextUtils.isEmpty(first_kqs.getText().toString()) ) {
			DialogAlertUtil.showToast("您的第一题还未填写", this, 0);
		}
		else if( rgSecond.getCheckedRadioButtonId() == -1 ) {
			DialogAlertUtil.showToast("您的第二题还未填写", this, 0);
		}
		else if( rgThird.getCheckedRadioButtonId() == -1 ) {
			DialogAlertUtil.showToast("您的第三题还未填写", this, 0);
		}else if( fourCheck < 1 ) {
			DialogAlertUtil.showToast("您的第四题还未填写", this, 0);
		}else if( fiveCheck < 1 ) {
			DialogAlertUtil.showToast("您的第五题还未填写", this, 0);
		}
		else if( rgSixth.getCheckedRadioButtonId() == -1 ) {
			DialogAlertUtil.showToast("您的第六题还未填写", this, 0);
		}else if( rgSeventh.getCheckedRadioButtonId() == -1 ) {
			DialogAlertUtil.showToast("您的第七题还未填写", this, 0);
		}else if( rgEighth.getCheckedRadioButtonId() == -1 ) {
			DialogAlertUtil.showToast("您的第八题还未填写", this, 0);
		}else{
			//答题填充
			String oneQid = "1",twoQid = "",threeQid = "",sixQid = "",sevenQid = "",eightQid = "";
			// Question one has a fixed id of 1. The other ids come from the groups' content
			// descriptions.
			twoQid = rgSecond.getContentDescription().toString();
			threeQid = rgThird.getContentDescription().toString();
			sixQid = rgSixth.getContentDescription().toString();
			sevenQid = rgSeventh.getContentDescription().toString();
			eightQid = rgEighth.getContentDescription().toString();
			setInput(oneQid, first_kqs.getContentDescription().toString(),first_kqs.getText().toString(), 2);
			// The radio choice is added first with flag 1, then each text field of the same
			// question as its own flag-2 entry. Example: question 2 with chosen answer 7 and a
			// temperance field with answer id 8 holding "3" yields {2: [7]} followed by a separate
			// {2: [8, "3"]}.
			setInput(twoQid, findViewById(rgSecond.getCheckedRadioButtonId()).getContentDescription().toString(), null, 1);
			setInput(twoQid, second_temperance.getContentDescription().toString(),second_temperance.getText().toString(), 2);
			setInput(twoQid, second_wine_age.getContentDescription().toString(), second_wine_age.getText().toString(),2);
			setInput(twoQid, second_spirit.getContentDescription().toString(), second_spirit.getText().toString(), 2);
			setInput(twoQid, second_beer.getContentDescription().toString(), second_beer.getText().toString(), 2);
			setInput(twoQid, second_yellow_wine.getContentDescription().toString(), second_yellow_wine.getText().toString(), 2);
			setInput(twoQid, second_red_wine.getContentDescription().toString(), second_red_wine.getText().toString(), 2);
			
			setInput(threeQid, findViewById(rgThird.getCheckedRadioButtonId()).getContentDescription().toString(),null, 1);
			setInput(threeQid, third_nian.getContentDescription().toString(), third_nian.getText().toString(), 2);
			setInput(threeQid, third_yue.getContentDescription().toString(), third_yue.getText().toString(), 2);
			setInput(threeQid, third_smoking_age.getContentDescription().toString(), third_smoking_age.getText().toString(), 2);
			
			setInput(threeQid, third_zhi.getContentDescription().toString(), third_zhi.getText().toString(), 2);
			setInput(threeQid, third_bao.getContentDescription().toString(), third_bao.getText().toString(), 2);
			setInput(threeQid, third_smoke_age.getContentDescription().toString(), third_smoke_age.getText().toString(), 2);
			
			// This is the same view as fiveLayout, looked up again. Its two text answers become
			// separate entries beside the checkbox entry for question five.
			setInput(findViewById(R.id.life_five_liner).getContentDescription().toString(), five_medicine.getContentDescription().toString(), five_medicine.getText().toString(), 2);//第五题填空处
			setInput(findViewById(R.id.life_five_liner).getContentDescription().toString(), five_time.getContentDescription().toString(), five_time.getText().toString(), 2);
			
			setInput(sixQid,findViewById(rgSixth.getCheckedRadioButtonId()).getContentDescription().toString(),null,1);
			setInput(sixQid, sixth_sport_time.getContentDescription().toString(), sixth_sport_time.getText().toString(), 2);
			setInput(sixQid, sixth_sport_what.getContentDescription().toString(), sixth_sport_what.getText().toString(), 2);
			
			setInput(sevenQid,findViewById(rgSeventh.getCheckedRadioButtonId()).getContentDescription().toString(),null,1);
			setInput(sevenQid, seventh_attending.getContentDescription().toString(), seventh_attending.getText().toString(), 2);
			setInput(sevenQid, seventh_take_time.getContentDescription().toString(), seventh_take_time.getText().toString(), 2);
			
			setInput(eightQid, findViewById(rgEighth.getCheckedRadioButtonId()).getContentDescription().toString(), null, 1);
			setInput(eightQid, eighth_take_time.getContentDescription().toString(), eighth_take_time.getText().toString(), 2);
			setInput(eightQid, eighth_take_type.getContentDescription().toString(), eighth_take_type.getText().toString(), 2);
			// Built only after every setInput call, so the JSON holds the whole answer set.
			String createJson = createJson();
			RequestParams params = new RequestParams();
			params.put("data", createJson);
			// Asynchronous post, and the handler below acts on the reply.
			D7HttpClient.post(context, lifeLayout, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				@Deprecated
				public void onFailure(int statusCode, Throwable error,
						String content) {
					super.onFailure(statusCode, error, content);
					// Logs the status code, the error and the response body.
					Log.e("onfailure", "statusCode:"+statusCode+",error:"+error.toString()+",content:"+content);
				}
				
				@Override
				@Deprecated
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Log.e("onSuccess", "statusCode:"+statusCode+",content:"+content);
					// Compared ignoring case. ERROR, a null body and any other body all lead to
					// the same failure toast.
					if("SUCCESS".equalsIgnoreCase(content)) {
						showDialog("提交成功");
					}else if("ERROR".equalsIgnoreCase(content)){
						DialogAlertUtil.showToast("提交失败，请检查！", context, 0);
					}else {
						DialogAlertUtil.showToast("提交失败，请检查！", context, 0);
					}
				}
			});
		}
	}
	
	private void showDialog(String desc){
		lifeDialog = new D7HDialog(context, desc, View.GONE, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then finish, which also recycles the header bitmap.
				lifeDialog.dismiss();
				finish();
			}
		});
		lifeDialog.show();
	}
	
	
	/**添加问题和答案
	 * @param qid
	 * @param aid
	 * @param flag 1为选项 2为填充
	 * @param aValue aid选中的话aValue置为null
	 */
	private void setInput(String qid,String aid,String aValue,int flag){
		// A choice answer is appended to every existing entry whose id text equals qid, and a new
		// entry is made only when none matches. The match compares getqId().toString(), so qid
		// must be written without leading zeros to join an entry.
		if(flag==1){	//调查内容为选项
			int ij = 0;	//计数
			for(QuestionVo qvo : questionList) {
				if(qvo.getqId().toString().equals(qid)) {	//考察问题已存在
					ij++;	//计数作判定
					List<AnswerVo> answerVoList = qvo.getAnswerVoList();
					AnswerVo answerVo = new AnswerVo();
					answerVo.setaId(Long.parseLong(aid));
					answerVoList.add(answerVo);
					qvo.setAnswerVoList(answerVoList);
				}
			}
			if(ij<1){								//现有问题中无qid的问题
				QuestionVo qv = new QuestionVo();	//创建新问题
				qv.setqId(Long.parseLong(qid));
				List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
				AnswerVo answerVo = new AnswerVo();
				answerVo.setaId(Long.parseLong(aid));
				answerVoList.add(answerVo);
				qv.setAnswerVoList(answerVoList);
				questionList.add(qv);
			}	
		}else if(flag==2){			//调查内容为填空
			QuestionVo qv = new QuestionVo();
			qv.setqId(Long.parseLong(qid));
			List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
			AnswerVo answerVo = new AnswerVo();
			answerVo.setaId(Long.parseLong(aid));
			answerVo.setaValue(aValue);
			answerVoList.add(answerVo);
			qv.setAnswerVoList(answerVoList);
			questionList.add(qv);
		}else{
			DialogAlertUtil.showToast("上传调查出错！", context, 0);
		}
	}
	/**
	 * 将要提交的问题和答案封装成json
	 * @return json数据流
	 * @throws Exception
	 */
	public String createJson() throws Exception{
		SaveAnswersVo svo = new SaveAnswersVo();
		// The customer id is read from the user info stored on the application object.
		svo.setCustId(((DrataZaApplication)getApplication()).getUserInfo().getId());
		// This survey sends type 1, while the history survey sends 4.
		svo.setTypeId(1L);
		svo.setQuestionVoList(questionList);
		String json = GsonUtil.t2Json2(svo);
		// The JSON is also printed to standard output.
		System.out.println(json);
		return json;
	}
	
	
}
