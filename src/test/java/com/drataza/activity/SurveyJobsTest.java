/*
 * Fills in the four surveys by clicking every view whose contentDescription equals an answer id
 * and by typing into edit texts. Each submission is checked for the first-unanswered-question
 * hint, for the D7HDialog shown on success and for what the portal server stored. Stored sheets
 * are read back with getAnswersList, by customer and type, and each sheet's lines with getAnswers,
 * by schemeId, each line holding a question number and an option id or typed text. hint() runs the
 * main looper and then lets the hint expire, so each call after a click reads only that click's
 * hint. The last test adds sheets directly through saveAnsers and checks the per-survey record
 * lists.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.adapter.HisAdapter;
import com.drataza.bean.ProgramContent;
import com.drataza.bean.UserInfo;
import com.drataza.ui.D7HDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The four surveys, and their history under the health records. */
public class SurveyJobsTest extends AppCase {

	@Test
	public void aLifeSurveyFromTheSurveysTabIsSentWhenCompleteAndClosesOnItsDialog() throws Exception {
		UserInfo user = customer("13806000021", "sur123", "钱二", 2);
		Activity life = survey(R.id.survey_huo);
		life.findViewById(R.id.life_commit).performClick();
		assertEquals("您的第一题还未填写\n", hint());
		type(life, R.id.life_first_kqs_num, "8");
		tick(life, "202", "302", "401", "402");
		life.findViewById(R.id.life_commit).performClick();
		// Questions 1 to 4 are answered, so the hint moves to the fifth, and nothing has been
		// stored.
		assertEquals("您的第五题还未填写\n", hint());
		assertEquals(0, sheets(user, 1).length());

		tick(life, "502", "602", "701", "801");
		type(life, R.id.life_second_beer, "3");
		type(life, R.id.life_sixth_sport_what, "游泳");
		assertEquals("提交成功", submitted(life, R.id.life_commit));
		assertTrue(life.isFinishing());
		List<String> answers = answers(user, sheets(user, 1).getJSONObject(0));
		// containsAll because line order is not fixed here; typed text becomes a separate line
		// under its question, as in "第2题：3".
		assertTrue(answers.toString(), answers.containsAll(Arrays.asList("第4题：选项401、选项402", "第5题：选项502",
				"第1题：8", "第2题：选项202", "第2题：3", "第3题：选项302", "第6题：选项602", "第6题：游泳",
				"第7题：选项701", "第8题：选项801")));
	}

	@Test
	public void theHealthSurveyAsksTheWomensOrTheMensPartByGender() throws Exception {
		UserInfo man = customer("13806000022", "sur123", "孙三", 1);
		Activity health = survey(R.id.survey_kang);
		// Gender 1 shows the men's part; isShown also requires every ancestor to be visible.
		assertTrue(health.findViewById(R.id.man_health).isShown());
		assertFalse(health.findViewById(R.id.women_health).isShown());
		tick(health, "901", "903", "1006", "1101", "1206", "1305", "1406", "1504", "1511", "1604", "1705");
		health.findViewById(R.id.health_commit).performClick();
		assertEquals("您的第十题还未填写\n", hint());
		tick(health, "1804", "2401");
		health.findViewById(R.id.health_commit).performClick();
		assertEquals("您的第十一题还未填写\n", hint());
		assertEquals(0, sheets(man, 2).length());
		tick(health, "2503");
		type(health, R.id.health_five_ed, "冬天干燥");
		assertEquals("提交成功", submitted(health, R.id.health_commit));
		// Exact order as sent, including the "第17题：" and "第18题：" lines that carry no text.
		assertEquals(Arrays.asList("第9题：选项901、选项903", "第10题：选项1006", "第11题：选项1101",
				"第12题：选项1206", "第13题：选项1305", "第14题：选项1406", "第15题：选项1504、选项1511",
				"第16题：选项1604", "第17题：选项1705", "第18题：选项1804", "第24题：选项2401", "第25题：选项2503",
				"第13题：冬天干燥", "第17题：", "第17题：", "第18题：", "第18题："),
				answers(man, sheets(man, 2).getJSONObject(0)));

		UserInfo woman = customer("13806000023", "sur123", "李四", 2);
		// Gender 2 hides the men's part and shows the women's part, questions 19 to 23.
		health = survey(R.id.survey_kang);
		assertFalse(health.findViewById(R.id.man_health).isShown());
		assertTrue(health.findViewById(R.id.women_health).isShown());
		tick(health, "904", "1006", "1111", "1206", "1305", "1406", "1504", "1514", "1604", "1705", "1804",
				"1902", "2003", "2102", "2205");
		health.findViewById(R.id.health_commit).performClick();
		assertEquals("您的第十一题还未填写\n", hint());
		tick(health, "2301");
		type(health, R.id.health_huaiyun_ed, "2");
		assertEquals("提交成功", submitted(health, R.id.health_commit));
		List<String> answers = answers(woman, sheets(woman, 2).getJSONObject(0));
		assertTrue(answers.toString(), answers.containsAll(Arrays.asList("第22题：选项2205", "第19题：选项1902",
				"第20题：选项2003", "第21题：选项2102", "第23题：选项2301", "第23题：2", "第23题：")));
	}

	@Test
	public void theDietAndHistorySurveysSendTheirTypeAndAFailedPostKeepsTheSheet() throws Exception {
		UserInfo user = customer("13806000024", "sur123", "周五", 1);
		Activity diet = survey(R.id.survey_shi);
		tick(diet, "2601", "2603", "2702", "2801", "2902", "3001", "3102", "3203", "3304", "3401", "3502",
				"3602", "3701", "3802", "3903", "4004");
		diet.findViewById(R.id.diet_commit).performClick();
		assertEquals("您的第十六题还未填写\n", hint());
		tick(diet, "4102");
		type(diet, R.id.diet_fifteen_other_ed, "豆浆");
		assertEquals("提交成功", submitted(diet, R.id.diet_commit));
		List<String> answers = answers(user, sheets(user, 3).getJSONObject(0));
		// The whole diet sheet is 21 lines.
		assertEquals(21, answers.size());
		assertTrue(answers.toString(), answers.containsAll(Arrays.asList("第26题：选项2601、选项2603",
				"第35题：选项3502", "第40题：选项4004", "第40题：豆浆", "第41题：选项4102")));

		Activity history = survey(R.id.survey_jian);
		history.findViewById(R.id.history_commit).performClick();
		assertEquals("您的第一题还未填写\n", hint());
		tick(history, "4201", "4207");
		type(history, R.id.history_edit, "过敏性鼻炎");
		int id = user.getId();
		user.setId(999999); // a customer the portal doesn't know: it answers ERROR
		history.findViewById(R.id.history_commit).performClick();
		await(() -> hints().length() > 0);
		assertEquals("提交失败！\n", hint());
		// A failed post leaves the screen open with its answers, so restoring the id and
		// submitting again succeeds.
		assertFalse(history.isFinishing());
		user.setId(id);
		assertEquals("提交成功", submitted(history, R.id.history_commit));
		assertEquals(Arrays.asList("第42题：选项4201、选项4207", "第43题：过敏性鼻炎"),
				answers(user, sheets(user, 4).getJSONObject(0)));
	}

	@Test
	public void theHealthRecordsListEachSurveysSheetsWithTheirDatesAndShowOnesAnswers() throws Exception {
		UserInfo user = customer("13806000025", "sur123", "吴六", 2);
		Activity history = survey(R.id.survey_jian);
		tick(history, "4202");
		type(history, R.id.history_edit, "青霉素过敏");
		submitted(history, R.id.history_commit);
		// types 1, 2 and 3 get 1, 2 and 3 sheets more, so each icon's list shows which type it asked
		for (int type = 1; type <= 3; type++) {
			for (int n = 0; n < type; n++) {
				portal("/app/saveAnsers.htm", new JSONObject().put("custId", user.getId()).put("typeId", type)
						.put("questionVoList", new JSONArray("[{qId:" + type + ",answerVoList:[{aId:" + type + "01}]}]")));
			}
		}

		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.my_pay_ment).performClick();
		Activity records = follow();
		int[] icons = { R.id.survey_kang, R.id.survey_shi, R.id.survey_huo, R.id.survey_jian };
		String[] names = { "健康状况调查", "饮食习惯调查", "生活方式调查", "病史调查" };
		// The counts follow the icons' types (2, 3, 1 and 4): 2, 3 and 1 seeded sheets, plus the
		// one history sheet submitted above.
		int[] counts = { 2, 3, 1, 1 };
		for (int g = 0; g < 4; g++) {
			records.findViewById(icons[g]).performClick();
			Activity child = follow();
			ListView list = (ListView) child.findViewById(R.id.his_list);
			await(() -> list.getAdapter() != null);
			assertEquals(counts[g], list.getAdapter().getCount());
			for (int i = 0; i < counts[g]; i++) {
				String row = texts(list.getAdapter().getView(i, null, list));
				// Each row is the survey name, then a full date and time.
				assertTrue(row, row.matches(names[g] + "\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
			}
			if (g == 3) {
				String date = texts(list.getAdapter().getView(0, null, list)).split("\n")[1];
				Object shown = list.getAdapter();
				list.performItemClick(null, 0, 0);
				// Tapping a sheet swaps in a new adapter with its answers; the old adapter object
				// is kept in order to detect the swap.
				await(() -> list.getAdapter() != shown);
				assertEquals(date, ((TextView) child.findViewById(R.id.his_santitle)).getText().toString());
				assertEquals("第42题：选项4202\n", texts(list.getAdapter().getView(0, null, list)));
				assertEquals("第43题：青霉素过敏\n", texts(list.getAdapter().getView(1, null, list)));
				// an answers list set before its answers come is empty until they do
				HisAdapter got = (HisAdapter) list.getAdapter(), early = new HisAdapter(child, list);
				list.setAdapter(early);
				assertEquals(0, list.getCount());
				early.chenge(Arrays.asList((ProgramContent) got.getItem(0), (ProgramContent) got.getItem(1)));
				assertEquals(2, list.getCount());
			}
		}

		customer("13806000026", "sur123", "郑七", 1);
		open(HomeActivity.class).findViewById(R.id.my_pay_ment).performClick();
		follow().findViewById(R.id.survey_shi).performClick();
		ListView empty = (ListView) follow().findViewById(R.id.his_list);
		await(() -> empty.getAdapter() != null);
		// A customer with no sheets gets an empty list and the no-records hint.
		assertEquals(0, empty.getAdapter().getCount());
		assertEquals("暂无记录\n", hint());
	}

	/** Opens the surveys tab's screen and the survey behind one of its entries. */
	private static Activity survey(int entry) throws Exception {
		open(SurveyActivity.class).findViewById(entry).performClick();
		return follow();
	}

	/** Clicks the check boxes and radio buttons whose contentDescription (answer id) is given. */
	private static void tick(Activity screen, String... answerIds) {
		for (String id : answerIds) {
			tick(screen.getWindow().getDecorView(), id);
		}
	}

	/**
	 * Clicks every matching view in the tree, not only the first; a null contentDescription
	 * becomes "null" and matches no id.
	 */
	private static void tick(View v, String answerId) {
		if (answerId.equals(String.valueOf(v.getContentDescription()))) {
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			tick(((ViewGroup) v).getChildAt(i), answerId);
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The hints showing now; lets them pass after. */
	private static String hint() {
		// Runs queued main-thread work so the hint is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String shown = hints();
		elapse(3500);
		return shown;
	}

	/** Submits, waits for the app's dialog, presses its button and gives its message. */
	private static String submitted(Activity screen, int commit) {
		screen.findViewById(commit).performClick();
		// Waits specifically for a D7HDialog that is showing, because the latest dialog may be
		// some other dialog.
		await(() -> ShadowDialog.getLatestDialog() instanceof D7HDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.d7h_dialog_body_text)).getText().toString();
		dialog.findViewById(R.id.d7h_dialog_enter).performClick();
		// Confirming the success dialog must finish the survey screen.
		assertTrue(screen.isFinishing());
		// its window still draws while it closes
		assertFalse(showsRecycled(screen.getWindow().getDecorView()));
		return message;
	}

	/** The sheets the stand-in keeps for the user and survey type, newest first. */
	private static JSONArray sheets(UserInfo user, int type) throws Exception {
		return new JSONArray(portal("/app/getAnswersList.htm",
				new JSONObject().put("custId", user.getId()).put("typeId", type)));
	}

	/** A stored sheet's answers, a line per question entry, in the order they were sent. */
	private static List<String> answers(UserInfo user, JSONObject sheet) throws Exception {
		JSONArray lines = new JSONArray(portal("/app/getAnswers.htm", new JSONObject()
				.put("custId", user.getId()).put("schemeId", sheet.getLong("schemeId"))));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lines.length(); i++) {
			texts.add(lines.getJSONObject(i).getString("text"));
		}
		return texts;
	}
}
