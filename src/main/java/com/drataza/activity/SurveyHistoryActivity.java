/*
 * Collects a medical-history questionnaire made of one checkbox group and one free-text field, and
 * posts the answers to the server. Pressing the commit button runs checkValues, which rebuilds
 * questionList through setInput. createJson then wraps that list with the user's id and type 4,
 * and D7HttpClient sends it as the "data" parameter. A SUCCESS reply opens a dialog whose button
 * closes the activity, and finish then releases the header bitmap. questionList is cleared and
 * refilled on each submission, so it holds only the latest attempt's answers.
 */
package com.drataza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * 病史调查
 */
public class SurveyHistoryActivity extends BaseActivity implements android.view.View.OnClickListener{
	/**
	 * The activity itself, used as the Context for toasts, the dialog, the title bar listeners and
	 * the HTTP call.
	 */
	private Activity context;
	/**
	 * Root view kept from onCreate so it can be passed to D7HttpClient.post.
	 */
	private View view;
	private LinearLayout historyRg;
	private TitleBarLayout title;
	private Button historyCommitBtn;
	private ImageView hisImageView;
	/**
	 * Header image decoded in initView and kept so finish can recycle it.
	 */
	private Bitmap imgBitmap;
	private EditText history_ed;
	/**
	 * 装问题的数据结构
	 */
	private List<QuestionVo> questionList = new ArrayList<QuestionVo>();
	/**
	 * Success dialog, held in a field so its own button listener can dismiss it.
	 */
	private Dialog historyDialog;
	/**
	 * The request also carries type id 4, which createJson sets.
	 */
	private final String url = Cache.saveAnsersUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.activity_survey_history, null);
		setContentView(view);
		context = SurveyHistoryActivity.this;
		initView();
	}
	private void initView() {
			hisImageView = (ImageView) findViewById(R.id.his_img);
			imgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.survey_history);
			hisImageView.setImageBitmap(imgBitmap);
		title = (TitleBarLayout) findViewById(R.id.history_title);
		historyCommitBtn = (Button) findViewById(R.id.history_commit);
		historyRg = (LinearLayout) findViewById(R.id.history_rg);
		history_ed = (EditText) findViewById(R.id.history_edit);
		setListener();
	}
	/**
	 * 释放bitmap
	 */
	@Override
    public void finish() {
        // imgBitmap is set to null below, so a repeated finish skips this block.
        super.finish();
        if (imgBitmap != null && !imgBitmap.isRecycled()) {
        	hisImageView.setImageDrawable(null);// the window still draws while it closes
        	imgBitmap.recycle();
        	imgBitmap = null;
        }
    }
	private void setListener() {
		// The title bar's back and home actions are given the activity itself.
		title.setBackListener(context);
		title.setHomeListener(context);
		historyCommitBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_commit:
			// Any exception here is printed and shown as a failed submission. Such exceptions
			// include an unparsable id, a child that is not a CheckBox, or missing user info.
			try {
				checkValues();
			} catch (Exception e) {
				e.printStackTrace();
				DialogAlertUtil.showToast("提交失败！", context, 0);
			}
			break;

		default:
			break;
		}
	}
	private void checkValues() throws Exception{
		//每次提交重新收集答案
		questionList.clear();
		// Counts the checked boxes, and submission needs at least one. Each child of historyRg is
		// cast to CheckBox. The group's content description is the question id and each box's is
		// its answer id. Example: boxes 5 and 9 checked under group 2 give one entry, question 2
		// with answers [5, 9].
		int hisCheck = 0;
		for(int i=0;i<historyRg.getChildCount();i++){
			CheckBox cbBox = (CheckBox) historyRg.getChildAt(i);
			if( cbBox.isChecked() ){
				hisCheck++;
				setInput(historyRg.getContentDescription().toString(), cbBox.getContentDescription().toString(), null, 1);
			}
		}
		// With nothing checked, only a toast is shown and no request is sent.
		if( hisCheck < 1 ) {
			DialogAlertUtil.showToast("您的第一题还未填写", this, 0);
		}else {
			// The text field is always added as question 43, even when empty. Its answer id comes
			// from the field's content description and its value is the typed text.
			setInput("43", history_ed.getContentDescription().toString(), history_ed.getText().toString(), 2);
			String createJson = createJson();
			RequestParams params = new RequestParams();
			params.put("data", createJson);
			// Runs asynchronously, and the handler below acts on the reply.
			D7HttpClient.post(context, view, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				@Deprecated
				public void onFailure(int statusCode, Throwable error,
						String content) {
					
					super.onFailure(statusCode, error, content);
					Log.e("onfailure", "statusCode:"+statusCode+",error:"+error.toString()+",content:"+content);
				}
				@Override
				@Deprecated
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Log.e("onSuccess", "statusCode:"+statusCode+",content:"+content);
					// Compared ignoring case. ERROR, a null body and any other body all end in the
					// failure toast.
					if("SUCCESS".equalsIgnoreCase(content)) {
						showDialog("提交成功");
					}else if("ERROR".equalsIgnoreCase(content)){
						DialogAlertUtil.showToast("提交失败！", context, 0);
					}else {
						DialogAlertUtil.showToast("提交失败！", context, 0);
					}
				}
			});
		}
	}
	private void showDialog(String desc){
		historyDialog = new D7HDialog(context, desc, View.GONE, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then finish, which also recycles the header bitmap.
				historyDialog.dismiss();
				finish();
			}
		});
		historyDialog.show();
	}
	/**
	 * 添加问题和答案
	 * @param qid
	 * @param aid
	 * @param flag 1为选项 2为填充
	 * @param aValue aid选中的话aValue置为null
	 */
	private void setInput(String qid,String aid,String aValue,int flag){
		// A choice answer is appended to every existing entry whose id text equals qid, and a new
		// entry is made only when none matches. The match uses getqId().toString(), so a qid such
		// as "07" never joins an existing entry 7.
		if(flag==1){
			int ij = 0;
			for(QuestionVo qvo : questionList) {
				if(qvo.getqId().toString().equals(qid)) {
					ij++;
					List<AnswerVo> answerVoList = qvo.getAnswerVoList();
					AnswerVo answerVo = new AnswerVo();
					answerVo.setaId(Long.parseLong(aid));
					answerVoList.add(answerVo);
					qvo.setAnswerVoList(answerVoList);
				}
			}
			if(ij<1){
				QuestionVo qv = new QuestionVo();
				qv.setqId(Long.parseLong(qid));
				List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
				AnswerVo answerVo = new AnswerVo();
				answerVo.setaId(Long.parseLong(aid));
				answerVoList.add(answerVo);
				qv.setAnswerVoList(answerVoList);
				questionList.add(qv);
			}	
		}else if(flag==2){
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
		svo.setTypeId(4L);
		svo.setQuestionVoList(questionList);
		String json = GsonUtil.t2Json2(svo);
		// The JSON is also printed to standard output.
		System.out.println(json);
		return json;
	}
}
