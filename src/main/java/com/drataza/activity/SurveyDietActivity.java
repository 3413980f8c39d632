/*
 * Runs a diet survey screen with one multi-select question and fifteen single-choice questions.
 * The multi-select question's checkboxes sit in firstLayout, the single-choice questions are
 * RadioGroups, and five text fields add extra answers to questions ten, eleven and fifteen. On the
 * commit button, checkValues rebuilds questionList through setInput, reading every question and
 * answer id from a view's content description, and stops at the first unanswered question.
 * createJson wraps the list with the user's id, and the JSON is posted as the "data" parameter. A
 * "SUCCESS" reply opens a dialog whose button closes the screen, and finish recycles the header
 * bitmap.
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

public class SurveyDietActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Decoded in initView and held here so finish can recycle it.
	 */
	private Bitmap imgBitmap;

	private ImageView dietImageView;

	/**
	 * Root view inflated in onCreate; besides being the content view it is passed to
	 * D7HttpClient.post.
	 */
	private View dietLayout;

	// 界面所有的RadioGroup
	private RadioGroup rgSecond;
	private RadioGroup rgThird;
	private RadioGroup rgFour;
	private RadioGroup rgFive;
	private RadioGroup rgSixth;
	private RadioGroup rgSeventh;
	private RadioGroup rgEighth;
	private RadioGroup rgNine;
	private RadioGroup rgTen;
	private RadioGroup rgEleven;
	private RadioGroup rgTwelve;
	private RadioGroup rgThirteen;
	private RadioGroup rgFourteen;
	private RadioGroup rgFifteen;
	private RadioGroup rgSixteen;

	// 界面所有打勾的EditText
	private EditText diet_ten_scale_ed;
	private EditText diet_ten_type_ed;
	private EditText diet_eleven_type_ed;
	private EditText diet_eleven_food_ed;
	private EditText diet_fifteen_other_ed;

	// 提交按钮
	private Button dietCommitBtn;

	// title
	private TitleBarLayout title;

	/**
	 * Set to this in onCreate and used for the title listeners, toasts, the dialog and the HTTP
	 * call.
	 */
	private Activity context;
	private LinearLayout firstLayout;
	/**
	 * Shared by checkValues, setInput and createJson; it is cleared at the start of each submit,
	 * so answers from an earlier attempt are not sent again.
	 */
	private List<QuestionVo> questionList = new ArrayList<QuestionVo>();
	private final String url = Cache.saveAnsersUrl;
	/**
	 * Kept in a field so the click listener created inside showDialog can dismiss it.
	 */
	private Dialog dietDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dietLayout = getLayoutInflater().inflate(R.layout.activity_survey_diet,
				null);
		setContentView(dietLayout);
		context = this;
		initView();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated dietLayout;
	 * setListener comes last since it uses title and dietCommitBtn.
	 */
	private void initView() {
		imgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.survey_diet);
		dietImageView = (ImageView) findViewById(R.id.diet_img);
		dietImageView.setImageBitmap(imgBitmap);
		firstLayout = (LinearLayout) findViewById(R.id.diet_first_liner);
		title = (TitleBarLayout) findViewById(R.id.diet_title);
		dietCommitBtn = (Button) findViewById(R.id.diet_commit);
		rgSecond = (RadioGroup) findViewById(R.id.diet_second_rg);
		rgThird = (RadioGroup) findViewById(R.id.diet_third_rg);
		rgFour = (RadioGroup) findViewById(R.id.diet_four_rg);
		rgFive = (RadioGroup) findViewById(R.id.diet_five_rg);
		rgSixth = (RadioGroup) findViewById(R.id.diet_six_rg);
		rgSeventh = (RadioGroup) findViewById(R.id.diet_seven_rg);
		rgEighth = (RadioGroup) findViewById(R.id.diet_eight_rg);
		rgNine = (RadioGroup) findViewById(R.id.diet_nine_rg);
		rgTen = (RadioGroup) findViewById(R.id.diet_ten_rg);
		rgEleven = (RadioGroup) findViewById(R.id.diet_eleven_rg);
		rgTwelve = (RadioGroup) findViewById(R.id.diet_twelve_rg);
		rgThirteen = (RadioGroup) findViewById(R.id.diet_thirteen_rg);
		rgFourteen = (RadioGroup) findViewById(R.id.diet_fourteen_rg);
		rgFifteen = (RadioGroup) findViewById(R.id.diet_fifteen_rg);
		rgSixteen = (RadioGroup) findViewById(R.id.diet_sixteen_rg);
		diet_ten_scale_ed = (EditText) findViewById(R.id.diet_ten_scale_ed);
		diet_ten_type_ed = (EditText) findViewById(R.id.diet_ten_type_ed);
		diet_eleven_type_ed = (EditText) findViewById(R.id.diet_eleven_type_ed);
		diet_eleven_food_ed = (EditText) findViewById(R.id.diet_eleven_food_ed);
		diet_fifteen_other_ed = (EditText) findViewById(R.id.diet_fifteen_other_ed);
		setListener();
	}

	@Override
	public void finish() {
		super.finish();
		// The null and isRecycled checks make a second finish call, for example from the dialog
		// and then from back, a no-op.
		if (imgBitmap != null && !imgBitmap.isRecycled()) {
			dietImageView.setImageDrawable(null);// the window still draws while it closes
			imgBitmap.recycle();
			imgBitmap = null;
		}
	}

	private void setListener() {
		title.setBackListener(context);
		title.setHomeListener(context);
		dietCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the commit button is handled; other ids fall through.
		switch (v.getId()) {
		case R.id.diet_commit:
			try {
				// Any exception while collecting or posting the answers is printed and shown as a
				// failed submission.
				checkValues();
			} catch (Exception e) {
				e.printStackTrace();
				DialogAlertUtil.showToast("提交失败,请检查", context, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 检查空值
	 * 
	 * @throws Exception
	 */
	private void checkValues() throws Exception {
		// 每次提交前清空上次收集的答案，避免重复
		questionList.clear();
		// 第一题为多选，每个选中的选项都保存一次
		CheckBox cbBox = null;
		int firstCheck = 0;

		for (int i = 0; i < firstLayout.getChildCount(); i++) {
			// Every child of firstLayout is cast to CheckBox, so any other view type there throws
			// ClassCastException, which onClick shows as a failed submission.
			cbBox = (CheckBox) firstLayout.getChildAt(i);
			// Every checked box calls setInput with the same question id, so the first call
			// creates the QuestionVo and later ones append. For example, layout "1" with boxes "5"
			// and "7" checked gives one entry with qId 1 and aIds 5 and 7.
			if (cbBox.isChecked()) {
				firstCheck++;
				// 将第一题的qid转为String类型并判断第一题有多少个选项被点选。
				setInput(firstLayout.getContentDescription().toString(),
						cbBox.getContentDescription().toString(), null,
						1);
			}
		}
		// Checks run in question order and only the first gap is reported. Question one's answers
		// may already be in questionList when this returns, but they are cleared on the next
		// submit.
		if (firstCheck < 1) {
			DialogAlertUtil.showToast("您的第一题还未填写", this, 0);
			return;
		} else if (rgSecond.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第二题还未填写", this, 0);
			return;
		} else if (rgThird.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第三题还未填写", this, 0);
			return;
		} else if (rgFour.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第四题还未填写", this, 0);
			return;
		} else if (rgFive.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第五题还未填写", this, 0);
			return;
		} else if (rgSixth.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第六题还未填写", this, 0);
			return;
		} else if (rgSeventh.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第七题还未填写", this, 0);
			return;
		} else if (rgEighth.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第八题还未填写", this, 0);
			return;
		} else if (rgNine.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第九题还未填写", this, 0);
			return;
		} else if (rgTen.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十题还未填写", this, 0);
			return;
		} else if (rgEleven.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十一题还未填写", this, 0);
			return;
		} else if (rgTwelve.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十二题还未填写", this, 0);
			return;
		} else if (rgThirteen.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十三题还未填写", this, 0);
			return;
		} else if (rgFourteen.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十四题还未填写", this, 0);
			return;
		} else if (rgFifteen.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十五题还未填写", this, 0);
			return;
		} else if (rgSixteen.getCheckedRadioButtonId() == -1) {
			DialogAlertUtil.showToast("您的第十六题还未填写", this, 0);
			return;
		} else {
			// 首先创建并填充实体类。
			// 第二题
			String twoQid = rgSecond.getContentDescription().toString();

			// 第三题
			String threeQid = rgThird.getContentDescription().toString();

			// 第四题
			String fourQid = rgFour.getContentDescription().toString();

			// 第五题
			String fiveQid = rgFive.getContentDescription().toString();

			// 第六题
			String sixQid = rgSixth.getContentDescription().toString();

			// 第七题
			String sevenQid = rgSeventh.getContentDescription().toString();

			// 第八题
			String eightQid = rgEighth.getContentDescription().toString();
			// 第九题
			String nineQid = rgNine.getContentDescription().toString();
			// 第十题
			String tenQid = rgTen.getContentDescription().toString();
			// 第十一题
			String elevenQid = rgEleven.getContentDescription().toString();
			// 第十二题
			String twelveQid = rgTwelve.getContentDescription().toString();
			// 第十三题
			String thirteenQid = rgThirteen.getContentDescription().toString();
			// 第十四题
			String fourteenQid = rgFourteen.getContentDescription().toString();
			// 第十五题
			String fifteenQid = rgFifteen.getContentDescription().toString();
			// 第十六
			String sixteenQid = rgSixteen.getContentDescription().toString();

			// findViewById on the checked id returns the selected RadioButton, whose content
			// description is the answer id.
			setInput(twoQid,
					findViewById(rgSecond.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(threeQid,
					findViewById(rgThird.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(fourQid,
					findViewById(rgFour.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(fiveQid,
					findViewById(rgFive.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(sixQid,
					findViewById(rgSixth.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(sevenQid,
					findViewById(rgSeventh.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(eightQid,
					findViewById(rgEighth.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(nineQid,
					findViewById(rgNine.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			// 第十题
			setInput(tenQid,
					findViewById(rgTen.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			// Text answers are added even when the field is empty, and each gets its own
			// QuestionVo with tenQid, so question ten can appear three times in the list. The
			// radio answer must be added before these, because a flag 1 call appends to every
			// entry already carrying that id.
			setInput(tenQid, diet_ten_scale_ed.getContentDescription()
					.toString(), diet_ten_scale_ed.getText().toString(),
					2);
			setInput(tenQid, diet_ten_type_ed.getContentDescription()
					.toString(), diet_ten_type_ed.getText().toString(),
					2);
			// 第十一题
			setInput(elevenQid,
					findViewById(rgEleven.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(elevenQid, diet_eleven_food_ed.getContentDescription()
					.toString(), diet_eleven_food_ed.getText().toString(),
					2);
			setInput(elevenQid, diet_eleven_type_ed.getContentDescription()
					.toString(), diet_eleven_type_ed.getText().toString(),
					2);
			// 第十二题
			setInput(twelveQid,
					findViewById(rgTwelve.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			// 第十三题
			setInput(thirteenQid, findViewById(
					rgThirteen.getCheckedRadioButtonId())
					.getContentDescription().toString(), null,
					1);
			// 第十四题
			setInput(fourteenQid,
					findViewById(rgFourteen.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			// 第十五题
			setInput(fifteenQid,
					findViewById(rgFifteen.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);
			setInput(fifteenQid, diet_fifteen_other_ed.getContentDescription()
					.toString(), diet_fifteen_other_ed.getText().toString(),
					2);
			// 第十六题
			setInput(sixteenQid,
					findViewById(rgSixteen.getCheckedRadioButtonId())
							.getContentDescription().toString(), null,
					1);

			// Built only after every setInput call, so the JSON holds the complete list.
			String json = createJson();
			RequestParams params = new RequestParams();
			params.put("data", json);
			// The post is asynchronous and checkValues returns before any callback runs, so a
			// thrown exception caught in onClick covers only collection and sending, not the
			// reply.
			D7HttpClient.post(context, dietLayout, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

						}

						// A failed request is only logged; nothing is shown to the user.
						@Override
						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {

							super.onFailure(statusCode, error, content);
							Log.e("onfailure", "statusCode:" + statusCode
									+ ",error:" + error.toString()
									+ ",content:" + content);
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							Log.e("onSuccess", "statusCode:" + statusCode
									+ ",content:" + content);
							// The reply body is compared case-insensitively; "ERROR" and any other
							// text both show the same failure toast.
							if ("SUCCESS".equalsIgnoreCase(content)) {
								showDialog("提交成功");
							} else if ("ERROR".equalsIgnoreCase(content)) {
								DialogAlertUtil.showToast("提交失败,请检查", context, 0);
							} else {
								DialogAlertUtil.showToast("提交失败,请检查", context, 0);
							}
						}
					});
		}
	}

	private void showDialog(String content) {
		dietDialog = new D7HDialog(context, content,
				View.GONE, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissed before finish so the dialog is not left attached to the
						// closing window.
						dietDialog.dismiss();
						finish();
					}
				});
		dietDialog.show();
	}

	/**
	 * 保存题目的问题ID，答案ID在实体中。
	 * 
	 * @param qid
	 * @param aid
	 * @param aValue
	 * @param flag
	 */
	private void setInput(String qid, String aid, String aValue, int flag) {
		// 全是选择题，选中的都是答案ID。
		if (flag == 1) {
			// For flag 1, size counts entries with the same question id; the answer is appended to
			// each of them, and a new entry is created only when none match. For example, qid "10"
			// and aid "40" on an empty list create [10: 40]; a second call with aid "42" makes it
			// [10: 40, 42].
			int size = 0;
			for (QuestionVo qvo : questionList) {
				if (qvo.getqId().toString().equals(qid)) {
					size++;
					List<AnswerVo> answerVoList = qvo.getAnswerVoList();
					AnswerVo answerVo = new AnswerVo();
					// A non-numeric id throws NumberFormatException, which reaches the catch in
					// onClick and shows the failure toast.
					answerVo.setaId(Long.parseLong(aid));
					answerVoList.add(answerVo);
					qvo.setAnswerVoList(answerVoList);
				}
			}
			if (size < 1) {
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
			// 凡是打勾的输入框都归类为此部分，每次新建一个QuestionVo。
			QuestionVo qv = new QuestionVo();
			// For flag 2 a separate entry is always created, and aValue carries the typed text
			// alongside the answer id.
			qv.setqId(Long.parseLong(qid));
			List<AnswerVo> answerVoList = new ArrayList<AnswerVo>();
			AnswerVo answerVo = new AnswerVo();
			answerVo.setaId(Long.parseLong(aid));
			answerVo.setaValue(aValue);
			answerVoList.add(answerVo);
			qv.setAnswerVoList(answerVoList);
			questionList.add(qv);
		} else {
			// No call in this class passes a flag other than 1 or 2.
			DialogAlertUtil.showToast("上传调查出错！", context, 0);
		}
	}

	/**
	 * 将答卷转为json字符串
	 */
	public String createJson() throws Exception {
		SaveAnswersVo svo = new SaveAnswersVo();
		// Uses the id from the application's stored user info as the customer id; the type id is
		// fixed at 3 for this survey.
		svo.setCustId(((DrataZaApplication) getApplication()).getUserInfo()
				.getId());
		svo.setTypeId(3L);
		svo.setQuestionVoList(questionList);

		// GsonUtil.t2Json2 turns the whole SaveAnswersVo, including the question list, into a
		// string, which is also printed to standard output.
		String json = GsonUtil.t2Json2(svo);
		System.out.println(json);

		return json;
	}
}
