/*
 * Shows a health survey whose layout has a men's section and a women's section, and hides the one
 * that does not match the user's gender. On commit, checkValues gathers checked boxes, chosen
 * radio buttons and text fields into questionList, with setInput turning each view's content
 * description into a numeric question or answer id. Validation runs after gathering and reports
 * only the first unanswered question. Once every check passes, createJson wraps questionList with
 * the customer id and posts it as the "data" parameter. A reply of "SUCCESS" opens a dialog whose
 * button calls finish, and finish releases the header bitmap.
 */
package com.drataza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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
 * Handles only the commit button's clicks itself; the title bar's back and home handling is given
 * the activity as well.
 */
public class SurveyHealthActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The health_nine_* fields are bound to the health_ten_* views and the health_ten_* fields to
	 * the health_eleven_* views, and each field's content description is used as its answer id.
	 */
	private EditText health_five_ed, health_nine_time_ed, health_nine_how_ed,
			health_ten_time_ed, health_ten_how_ed, health_huaiyun_ed,
			health_chan_ed;
	private LinearLayout health_first_liner, health_second_liner,
			health_third_liner, health_four_liner, health_five_liner,
			health_six_liner, health_seven_hand_liner,
			health_seven_foot_liner, health_eight_liner, health_nine_liner,
			health_ten_liner, health_women_jibing;
	private LinearLayout men_health, women_health;
	private LinearLayout health_men_biaoxian_liner;
	private LinearLayout health_men_jibing_liner;
	private ImageView healthImageView;
	private Button healthCommitBtn;
	private TitleBarLayout title;
	private Activity context;
	/**
	 * These four groups are checked and read only when sex == 2.
	 */
	private RadioGroup rgIsTong, rgXingJingDays, rgXingJingNum, rgShengYu;
	private Dialog healthDialog;
	private View healthLayout;
	/**
	 * A value of 1 hides the women's section; any other value hides the men's section. In
	 * checkValues, 1 enables the men's checks and 2 the women's, so any other value requires only
	 * the first ten questions.
	 */
	private int sex;
	/**
	 * Holds the answers of one submission. setInput fills it, createJson serializes it, and
	 * checkValues clears it first, so repeated commits never stack answers from earlier attempts.
	 */
	private List<QuestionVo> questionList = new ArrayList<QuestionVo>();
	/**
	 * A final instance field, so it takes the value Cache.saveAnsersUrl has when the activity
	 * object is created.
	 */
	private final String url = Cache.saveAnsersUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because it is handed to D7HttpClient.post with each
		// submission.
		healthLayout = getLayoutInflater().inflate(
				R.layout.activity_survey_health, null);
		setContentView(healthLayout);
		context = this;
		initView();
	}

	/**
	 * Decoded once in initView and recycled in finish; the null check there stops a second
	 * recycle.
	 */
	private Bitmap imgBitmap;

	private void initView() {
		sex = ((DrataZaApplication) getApplication()).getUserInfo()
				.getGender();
		imgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img20);
		healthImageView = (ImageView) findViewById(R.id.sur_health_img);
		healthImageView.setImageBitmap(imgBitmap);
		title = (TitleBarLayout) findViewById(R.id.health_title);

		women_health = (LinearLayout) findViewById(R.id.women_health);
		men_health = (LinearLayout) findViewById(R.id.man_health);

		// Removes the section that does not apply, so its boxes stay unchecked on screen.
		if (1 == sex)
			women_health.setVisibility(View.GONE);
		else
			men_health.setVisibility(View.GONE);

		health_first_liner = (LinearLayout) findViewById(R.id.health_first_liner);
		health_second_liner = (LinearLayout) findViewById(R.id.health_second_liner);
		health_third_liner = (LinearLayout) findViewById(R.id.health_third_liner);
		health_four_liner = (LinearLayout) findViewById(R.id.health_four_liner);
		health_five_liner = (LinearLayout) findViewById(R.id.health_five_liner);
		health_six_liner = (LinearLayout) findViewById(R.id.health_six_liner);
		health_seven_hand_liner = (LinearLayout) findViewById(R.id.health_seven_hand_liner);
		health_seven_foot_liner = (LinearLayout) findViewById(R.id.health_seven_foot_liner);
		health_eight_liner = (LinearLayout) findViewById(R.id.health_eight_liner);
		// The ninth and tenth question containers are bound to the tenth and eleventh layout ids.
		health_nine_liner = (LinearLayout) findViewById(R.id.health_ten_liner);
		health_ten_liner = (LinearLayout) findViewById(R.id.health_eleven_liner);

		health_women_jibing = (LinearLayout) findViewById(R.id.women_health_jibing);

		health_men_biaoxian_liner = (LinearLayout) findViewById(R.id.health_men_biaoxian_liner);
		health_men_jibing_liner = (LinearLayout) findViewById(R.id.health_men_jibing_liner);

		healthCommitBtn = (Button) findViewById(R.id.health_commit);

		rgIsTong = (RadioGroup) findViewById(R.id.health_rg_tongjing);
		rgXingJingDays = (RadioGroup) findViewById(R.id.health_rg_jing_days);
		rgShengYu = (RadioGroup) findViewById(R.id.health_rg_shengyu);
		rgXingJingNum = (RadioGroup) findViewById(R.id.health_rg_jing_num);

		health_five_ed = (EditText) findViewById(R.id.health_five_ed);
		health_nine_time_ed = (EditText) findViewById(R.id.health_ten_time_ed);
		health_nine_how_ed = (EditText) findViewById(R.id.health_ten_how_ed);
		health_ten_time_ed = (EditText) findViewById(R.id.health_eleven_time_ed);
		health_ten_how_ed = (EditText) findViewById(R.id.health_eleven_how_ed);
		health_huaiyun_ed = (EditText) findViewById(R.id.health_huaiyun_ed);
		health_chan_ed = (EditText) findViewById(R.id.health_chan_ed);

		// Listeners are attached only after title and healthCommitBtn have been looked up above.
		setListener();
	}

	private void setListener() {
		title.setBackListener(context);// 后退
		title.setHomeListener(context);

		healthCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_commit:

			// Any exception from validation, id parsing or JSON building is printed and shown as
			// a failed submission.
			try {
				checkValues();
			} catch (Exception e) {
				e.printStackTrace();
				DialogAlertUtil.showToast("提交失败，请检查填写的问题", context, 0);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Setting imgBitmap to null after recycling makes a repeated finish call skip this block.
		if (imgBitmap != null && !imgBitmap.isRecycled()) {
			healthImageView.setImageDrawable(null);// the window still draws while it closes
			imgBitmap.recycle();
			imgBitmap = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gathers first, then validates, so answers for questions before a missing one are already in
	 * questionList when the toast appears. Nothing is sent until every branch passes. A container
	 * child that is not a CheckBox, or any content description that is not a whole number, throws
	 * here and reaches onClick's catch.
	 */
	private void checkValues() throws Exception {

		// 每次提交重新收集答案，避免重复累加
		questionList.clear();

		String txt = "";
		// One counter per container, counting its checked boxes. Validation needs each to be at
		// least 1.
		int oneCheck = 0, twoCheck = 0, threeCheck = 0, fourCheck = 0, fiveCheck = 0, sixCheck = 0, sevenHandCheck = 0, sevenFootCheck = 0, eightCheck = 0, nineCheck = 0, tenCheck = 0, womenJbCheck = 0, menJbCheck = 0, menBxCheck = 0;

		// Every child of these containers is cast to CheckBox. Any other child throws, and onClick
		// shows it as a failed submission.
		for (int i = 0; i < health_first_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_first_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				oneCheck++;
				// The container's content description is the question id and the box's is the
				// answer id, so every container needs a numeric description as well as numeric
				// boxes.
				setInput(health_first_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_second_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_second_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				twoCheck++;
				setInput(health_second_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_third_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_third_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				threeCheck++;
				setInput(health_third_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_four_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_four_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				fourCheck++;
				setInput(health_four_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_five_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_five_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				fiveCheck++;
				setInput(health_five_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_six_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_six_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				sixCheck++;
				setInput(health_six_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_seven_hand_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_seven_hand_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				sevenHandCheck++;
				// The hand and foot containers share question id "15". setInput's merge puts both
				// sets of boxes into one QuestionVo. For example, hand box 201 and foot box 305
				// give qId 15 with answers [201, 305].
				setInput("15", cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_seven_foot_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_seven_foot_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				sevenFootCheck++;
				setInput("15", cbBox.getContentDescription().toString(), null, 1);
			}
		}

		for (int i = 0; i < health_eight_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_eight_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				eightCheck++;
				setInput(health_eight_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_nine_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_nine_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				nineCheck++;
				setInput(health_nine_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}
		for (int i = 0; i < health_ten_liner.getChildCount(); i++) {
			CheckBox cbBox = (CheckBox) health_ten_liner.getChildAt(i);
			if (cbBox.isChecked()) {
				tenCheck++;
				setInput(health_ten_liner.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null, 1);
			}
		}

		// Only the gender that was left visible is gathered: the women's disease box for 2, and
		// the men's symptom and disease boxes for 1.
		if (sex == 2) {
			for (int i = 0; i < health_women_jibing.getChildCount(); i++) {
				CheckBox cbBox = (CheckBox) health_women_jibing.getChildAt(i);
				if (cbBox.isChecked()) {
					womenJbCheck++;
					setInput(health_women_jibing.getContentDescription()
							.toString(), cbBox.getContentDescription()
							.toString(), null, 1);
				}
			}
		}

		if (sex == 1) {
			for (int i = 0; i < health_men_biaoxian_liner.getChildCount(); i++) {
				CheckBox cbBox = (CheckBox) health_men_biaoxian_liner
						.getChildAt(i);
				if (cbBox.isChecked()) {
					menBxCheck++;
					setInput(health_men_biaoxian_liner.getContentDescription()
							.toString(), cbBox.getContentDescription()
							.toString(), null, 1);
				}
			}

			for (int i = 0; i < health_men_jibing_liner.getChildCount(); i++) {
				CheckBox cbBox = (CheckBox) health_men_jibing_liner
						.getChildAt(i);
				if (cbBox.isChecked()) {
					menJbCheck++;
					setInput(health_men_jibing_liner.getContentDescription()
							.toString(), cbBox.getContentDescription()
							.toString(), null, 1);
				}
			}
		}

		// An else-if chain, so only the first unanswered question in order is reported, and a
		// failing submission never reaches the text fields or the post.
		if (oneCheck < 1) {
			txt = "您的第一题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (twoCheck < 1) {
			txt = "您的第二题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (threeCheck < 1) {
			txt = "您的第三题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (fourCheck < 1) {
			txt = "您的第四题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (fiveCheck < 1) {
			txt = "您的第五题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (sixCheck < 1) {
			txt = "您的第六题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (sevenHandCheck < 1 || sevenFootCheck < 1) {
			// Question seven needs a checked box in both the hand and the foot containers; either
			// one alone is not enough.
			txt = "您的第七题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (eightCheck < 1) {
			txt = "您的第八题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (nineCheck < 1) {
			txt = "您的第九题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if (tenCheck < 1) {
			txt = "您的第十题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if ((sex == 2)
				&& (rgIsTong.getCheckedRadioButtonId() == -1
						|| rgXingJingDays.getCheckedRadioButtonId() == -1
						|| rgXingJingNum.getCheckedRadioButtonId() == -1
						|| rgShengYu.getCheckedRadioButtonId() == -1 || womenJbCheck < 1)) {
			// getCheckedRadioButtonId returns -1 when nothing is chosen, so any of the four groups
			// left empty, or no women's disease box checked, fails question eleven.
			txt = "您的第十一题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else if ((sex == 1) && (menBxCheck < 1 || menJbCheck < 1)) {
			txt = "您的第十一题还未填写";
			DialogAlertUtil.showToast(txt, this, 0);
		} else {

			// Text answers use flag 2, which always adds a new QuestionVo even when the text is
			// empty. So "17" and "18" each appear twice in the list, once for the time field and
			// once for the how field.
			setInput("13", health_five_ed.getContentDescription().toString(),
					health_five_ed.getText().toString(), 2);
			setInput("17", health_nine_time_ed.getContentDescription()
					.toString(), health_nine_time_ed.getText().toString(), 2);
			setInput("17", health_nine_how_ed.getContentDescription()
					.toString(), health_nine_how_ed.getText().toString(), 2);
			setInput("18", health_ten_time_ed.getContentDescription()
					.toString(), health_ten_time_ed.getText().toString(), 2);
			setInput("18", health_ten_how_ed.getContentDescription()
					.toString(), health_ten_how_ed.getText().toString(), 2);

			if (sex == 2) {

				// The earlier check against -1 ensures each group has a chosen button here; that
				// button's content description is the answer id.
				setInput(rgIsTong.getContentDescription().toString(),
						findViewById(
								rgIsTong.getCheckedRadioButtonId())
								.getContentDescription()
								.toString(), null, 1);
				setInput(rgXingJingDays
						.getContentDescription().toString(),
						findViewById(
								rgXingJingDays
										.getCheckedRadioButtonId())
								.getContentDescription()
								.toString(), null, 1);
				setInput(rgXingJingNum
						.getContentDescription().toString(),
						findViewById(
								rgXingJingNum
										.getCheckedRadioButtonId())
								.getContentDescription()
								.toString(), null, 1);
				setInput(rgShengYu.getContentDescription()
						.toString(),
						findViewById(
								rgShengYu.getCheckedRadioButtonId())
								.getContentDescription()
								.toString(), null, 1);

				// The two text answers are filed under rgShengYu's question id as separate flag 2
				// entries, beside the merged entry holding the chosen radio answer.
				setInput(rgShengYu.getContentDescription()
						.toString(), health_huaiyun_ed
						.getContentDescription().toString(),
						health_huaiyun_ed.getText().toString(), 2);

				setInput(rgShengYu.getContentDescription()
						.toString(), health_chan_ed
						.getContentDescription().toString(),
						health_chan_ed.getText().toString(), 2);

			}

			// The whole answer set goes in one form field named "data", holding the JSON from
			// createJson.
			String content = createJson();
			RequestParams params = new RequestParams();
			params.put("data", content);
			D7HttpClient.post(context, healthLayout, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error, content);
							// A failed request is only logged, and the user sees no message.
							Log.e("onfailure", "statusCode:" + statusCode
									+ ",error:" + error.toString()
									+ ",content:" + content);
						}

						@Override
						@Deprecated
						public void onSuccess(String content) {
							super.onSuccess(content);
							Log.e("onSuccess", "content:" + content);

							// The reply body is matched without regard to case. Only "SUCCESS"
							// counts as success; "ERROR" and any other body show the same failure
							// toast.
							if ("SUCCESS".equalsIgnoreCase(content)) {
								showDialog("提交成功");
							} else if ("ERROR".equalsIgnoreCase(content)) {
								DialogAlertUtil.showToast("提交失败，请检查填写的问题",
										context, 0);
							} else {
								DialogAlertUtil.showToast("提交失败，请检查填写的问题",
										context, 0);
							}

						}
					});

		}
	}

	/**
	 * Flag 1 merges: the answer id is appended to every existing QuestionVo whose id prints the
	 * same as qid, and a new entry is made only when none matches. For example, answers 101 then
	 * 102 for qid "3" give qId 3 with [101, 102]. Flag 2 always appends a fresh entry carrying
	 * aValue. Any other flag adds nothing and only shows a toast.
	 */
	private void setInput(String qid, String aid, String aValue, int flag) {
		if (flag == 1) {
			int ij = 0;
			for (QuestionVo qvo : questionList) {
				// qid is matched by comparing strings, so the stored Long must print exactly as
				// the qid text does.
				if (qvo.getqId().toString().equals(qid)) {
					ij++;
					List<AnswerVo> answerVoList = qvo.getAnswerVoList();
					AnswerVo answerVo = new AnswerVo();
					answerVo.setaId(Long.parseLong(aid));
					answerVoList.add(answerVo);
					qvo.setAnswerVoList(answerVoList);
				}
			}

			// ij counts matches; zero means this question has no entry yet.
			if (ij < 1) {

				QuestionVo qv = new QuestionVo();
				qv.setqId(Long.parseLong(qid));
				List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
				AnswerVo answerVo = new AnswerVo();
				answerVo.setaId(Long.parseLong(aid));
				answerVoList.add(answerVo);
				qv.setAnswerVoList(answerVoList);
				questionList.add(qv);
			}

		} else if (flag == 2) {
			QuestionVo qv = new QuestionVo();
			qv.setqId(Long.parseLong(qid));
			List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
			AnswerVo answerVo = new AnswerVo();
			answerVo.setaId(Long.parseLong(aid));
			answerVo.setaValue(aValue);
			answerVoList.add(answerVo);
			qv.setAnswerVoList(answerVoList);
			questionList.add(qv);
		} else
			DialogAlertUtil.showToast("上传调查出错！", context, 0);
	}

	/**
	 * Takes the customer id from the application's user info and sets type id 2 before Gson
	 * serialization. The JSON is also printed to standard output before being returned.
	 */
	public String createJson() throws Exception {
		SaveAnswersVo svo = new SaveAnswersVo();
		svo.setCustId(((DrataZaApplication) getApplication()).getUserInfo()
				.getId());
		svo.setTypeId(2L);
		svo.setQuestionVoList(questionList);
		String json = GsonUtil.t2Json2(svo);
		System.out.println(json);
		return json;
	}

	Handler mHandler = new Handler();

	// 弹出提示，点击后关闭当前页面
	private void showDialog(final String desc) {

		// The dialog's button dismisses the dialog and then calls finish, which releases the
		// header bitmap.
		healthDialog = new D7HDialog(context, desc, View.GONE, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				healthDialog.dismiss();
				finish();
			}
		});
		healthDialog.show();

	}

}
