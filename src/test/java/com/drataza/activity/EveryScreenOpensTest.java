/*
 * Opens every activity the manifest declares, one after another in a single test, each with the
 * extras its callers put, for a customer whose data was first seeded through the portal. check()
 * starts a screen, records its class name in opened, waits for the expected words and then asserts
 * that there is no action bar and no empty ImageView. The HomeActivity kept from its own check
 * starts MainTabActivity at the end, and its tab specs are read through Robolectric's
 * ShadowTabHost. The test ends by comparing opened with the manifest's activity names, so a
 * declared screen left out of the list fails it.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.bean.ReserveBo;
import com.drataza.bean.UserInfo;
import com.drataza.utils.FileTraversal;
import com.drataza.utils.ShareInstance;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

public class EveryScreenOpensTest extends AppCase {

	/**
	 * check() fills this set across the test; as a set it counts a screen checked twice once, and
	 * as a TreeSet it keeps the names sorted, so a failing comparison with the manifest prints
	 * them in order.
	 */
	private final Set<String> opened = new TreeSet<String>();

	/**
	 * Opens every activity of the manifest with the extras its callers put, as the user of a
	 * customer made through the stand-in: each onCreate finishes (a missing resource, or a view of
	 * another type than the code casts to, throws), the screen has no action bar, its images show
	 * and it shows its own words (those fetched from the stand-in included).
	 */
	@Test
	public void everyScreenOfTheManifestOpensWithItsCallersExtras() throws Exception {
		// Seeding comes first: a reservation, one survey answer and a photo in the cache dir,
		// which the list, history and image screens show further down.
		UserInfo user = customer("13903000001", "abc123", "林小雨", 2);
		portal("/hd/reserve/addReserve.htm", new JSONObject().put("customerId", user.getId()).put("reName", "林小雨")
				.put("mobile", "13903000001").put("hospitalName", "市第一人民医院").put("branch", "心内科")
				.put("doctorName", "陈医生").put("reserveTime", "2024-07-01 09:00").put("sickstate", "胸闷")
				.put("iftogether", 1).put("ifcar", 2).put("ifhotel", 2).put("other", ""));
		portal("/app/saveAnsers.htm", new JSONObject().put("custId", user.getId()).put("typeId", 3)
				.put("questionVoList", new JSONArray().put(new JSONObject().put("qId", 17).put("answerVoList",
						new JSONArray().put(new JSONObject().put("aId", 18).put("aValue", ""))))));
		File photo = new File(app().getCacheDir(), "checkup.png");
		// Files.copy throws FileAlreadyExistsException when checkup.png already exists, so the
		// cache dir must start without it.
		Files.copy(Paths.get("src/main/res/drawable/img20.png"), photo.toPath());

		check(SplashActivity.class, intent(SplashActivity.class), "健康管理");
		check(LoginActivity.class, intent(LoginActivity.class), "登录", "忘记密码");
		// as a login leaves it
		ShareInstance.getInstance(app()).getEditor().putInt("custId", user.getId())
				.putString("userName", "13903000001").commit();
		check(RegistActivity.class, intent(RegistActivity.class), "《免责条款》");
		check(AgreementActivity.class, intent(AgreementActivity.class), "免责条款", "不能代替医生");
		check(RegisterMoreActivity.class, intent(RegisterMoreActivity.class).putExtra("id", user.getId())
				.putExtra("pwd", "abc123"), "完善资料");
		check(FindPwdActivity.class, intent(FindPwdActivity.class), "找回密码");
		check(ModifyPwdActivity.class, intent(ModifyPwdActivity.class).putExtra("phone", "13903000001"), "重置密码");
		// home is kept so the tab host can be started from its survey entry at the end.
		HomeActivity home = check(HomeActivity.class, intent(HomeActivity.class), "我的医生", "专家预约", "健康档案");
		check(UserInfoActivity.class, intent(UserInfoActivity.class), "个人信息", "林小雨", "1980-01-01");
		check(UpdatePwdActivity.class, intent(UpdatePwdActivity.class), "修改密码");
		check(FeedbackActivity.class, intent(FeedbackActivity.class), "意见反馈");
		check(AboutUsActivity.class, intent(AboutUsActivity.class), "关于我们", "健康管理服务");

		check(MyDoctorActivity.class, intent(MyDoctorActivity.class), "王若兰", "主任医师", "400-800-1234");
		check(ImagetjListActivity.class, intent(ImagetjListActivity.class), "体检信息", "上传");
		check(ImgFileListActivity.class, intent(ImgFileListActivity.class), "本地相册");
		// ImgsActivity gets a FileTraversal for the cache folder listing only the copied photo,
		// and starts with none selected.
		FileTraversal folder = new FileTraversal();
		folder.filename = photo.getParentFile().getName();
		folder.filecontent.add(photo.getPath());
		check(ImgsActivity.class, intent(ImgsActivity.class).putExtra("data", folder), "已选择(0)张");
		ArrayList<String> files = new ArrayList<String>();
		files.add(photo.getPath());
		check(UploadimageActivity.class, intent(UploadimageActivity.class).putStringArrayListExtra("files", files),
				"上传图片");
		check(SurveyActivity.class, intent(SurveyActivity.class), "健康状况调查", "病史调查");
		// women's or men's part by the user's gender
		assertFalse(texts(check(SurveyHealthActivity.class, intent(SurveyHealthActivity.class), "健康状况调查", "女性健康")
				.getWindow().getDecorView()).contains("男性健康"));
		// Changing the gender of the user returned by customer() switches SurveyHealthActivity
		// from the women's part, shown for gender 2, to the men's part.
		user.setGender(1);
		assertFalse(texts(check(SurveyHealthActivity.class, intent(SurveyHealthActivity.class), "男性健康")
				.getWindow().getDecorView()).contains("女性健康"));
		check(SurveyDietActivity.class, intent(SurveyDietActivity.class), "饮食习惯调查", "提交");
		check(SurveyLifeActivity.class, intent(SurveyLifeActivity.class), "生活方式调查", "提交");
		check(SurveyHistoryActivity.class, intent(SurveyHistoryActivity.class), "病史调查", "提交");
		check(PlanActivity.class, intent(PlanActivity.class), "健康方案", "运动方案");
		check(PlanAnalysicResult.class, intent(PlanAnalysicResult.class).putExtra("isRead", 0).putExtra("flag", 0)
				.putExtra("typeId", 2).putExtra("text", "保健方案"), "保健方案", "季节保健方案", "睡眠改善方案");
		check(ReadContent.class, intent(ReadContent.class).putExtra("Item", 0).putExtra("schemeId", 201L)
				.putExtra("titleText", "保健方案"), "保健方案", "夏季注意防暑降温");
		check(BodyTestActivity.class, intent(BodyTestActivity.class), "健康档案", "饮食习惯");
		// the survey's name over the list, then the saved sheet's row
		check(HistoryChild.class, intent(HistoryChild.class).putExtra("group", 2).putExtra("chile", "饮食习惯调查"),
				"历史记录", "饮食习惯调查\n饮食习惯调查\n");
		check(HistoryIntent.class, intent(HistoryIntent.class));

		check(ChatActivity.class, intent(ChatActivity.class), "在线咨询", "发送");
		check(LastNewActivity.class, intent(LastNewActivity.class), "最新资讯", "夏季防暑健康讲座");
		check(ShowContentActivity.class, intent(ShowContentActivity.class).putExtra("title", "夏季防暑健康讲座")
				.putExtra("content", "讲解中暑的识别与急救"), "夏季防暑健康讲座", "讲解中暑的识别与急救");
		check(LastNewDetailActivity.class, intent(LastNewDetailActivity.class).putExtra("message", " 明天上午体检 "),
				"明天上午体检");
		check(VIPActiveActivity.class, intent(VIPActiveActivity.class), "会员卡", "激活");
		check(AppointmentExpertsIndexActivity.class, intent(AppointmentExpertsIndexActivity.class)
				.putExtra("title", "专家预约"), "专家预约", "才能享受《专家预约》这项服务");
		check(AppointmentExpertsFormActivity.class, intent(AppointmentExpertsFormActivity.class), "专家预约", "提交");
		// Passing a ReserveBo opens the form to edit it, which shows as the filled fields and 更新
		// on the submit button.
		ReserveBo reserve = new ReserveBo();
		reserve.setId(1);
		reserve.setCustomerId(user.getId());
		reserve.setReName("林小雨");
		reserve.setHospitalName("市第一人民医院");
		reserve.setBranch("心内科");
		reserve.setDoctorName("陈医生");
		reserve.setReserveTime("2024-07-01 09:00");
		reserve.setMobile("13903000001");
		reserve.setSickstate("胸闷");
		reserve.setIftogether(1);
		reserve.setIfcar(2);
		reserve.setIfhotel(2);
		reserve.setOther("");
		check(AppointmentExpertsFormActivity.class, intent(AppointmentExpertsFormActivity.class)
				.putExtra("ReserveBo", reserve), "心内科", "陈医生", "更新");
		check(AppointmentExpertsListActivity.class, intent(AppointmentExpertsListActivity.class), "历史预约单",
				"陈医生");
		check(BuyVIPIndexActivity.class, intent(BuyVIPIndexActivity.class), "您好：13903000001", "您的账户余额：0.0元");
		check(BuyVIPShowActivity.class, intent(BuyVIPShowActivity.class).putExtra("money", 300.0)
				.putExtra("username", "13903000001"), "您的账户余额：300.0元", "确认购买");
		check(BuyVIPOKActivity.class, intent(BuyVIPOKActivity.class).putExtra("money", 300.0), "购买成功");
		check(StandActivity.class, intent(StandActivity.class), "充值");
		check(PayManMainActivity.class, intent(PayManMainActivity.class));

		// HomeActivity's entries open the tab host; Robolectric's TabHost only records the tabs.
		started();
		home.findViewById(R.id.health_survey).performClick();
		// check() is given the intent the survey click actually started, so MainTabActivity gets
		// whatever extras HomeActivity put.
		MainTabActivity tabs = check(MainTabActivity.class, started());
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		String[] titles = { "我的医生", "体检信息", "健康调查", "健康方案" };
		Class<?>[] screens = { MyDoctorActivity.class, ImagetjListActivity.class, SurveyActivity.class,
				PlanActivity.class };
		for (int i = 0; i < 4; i++) {
			// The tabs are tagged "0" to "3" in the same order as the titles and screens arrays.
			TabHost.TabSpec spec = host.getSpecByTag("" + i);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertEquals(titles[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabTextView))
					.getText().toString());
		}
		// The survey entry opens on tab "2", whose title is 健康调查.
		assertEquals("2", host.getCurrentTabSpec().getTag());

		Set<String> declared = new TreeSet<String>();
		// Manifest names are fully qualified, like screen.getName() in check(), so the two sets
		// compare directly.
		for (ActivityInfo a : app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			declared.add(a.name);
		}
		// Fails both on a declared screen that was never checked and on a checked screen that is
		// not declared.
		assertEquals(declared, opened);
	}

	private static Intent intent(Class<? extends Activity> screen) {
		return new Intent(app(), screen);
	}

	/** Opens the screen and waits for the words it must show (its requests to the stand-in answered). */
	private <T extends Activity> T check(Class<T> screen, Intent intent, String... shows) {
		T activity = open(screen, intent);
		opened.add(screen.getName());
		View decor = activity.getWindow().getDecorView();
		try {
			// The whole condition is retried until every word shows, so texts filled in later by a
			// portal reply still count.
			await(() -> {
				for (String s : shows) {
					if (!texts(decor).contains(s)) {
						return false;
					}
				}
				return true;
			});
		} catch (AssertionError e) {
			// The await's failure is replaced by one naming the screen, the words sought and the
			// texts the screen did show.
			throw new AssertionError(screen.getSimpleName() + " does not show all of " + String.join(", ", shows)
					+ ":\n" + texts(decor));
		}
		// getActionBar() returns null when the screen's theme has no action bar.
		assertNull(screen.getSimpleName(), activity.getActionBar());
		imagesShow(screen.getSimpleName(), decor);
		// Printing every screen's texts leaves a readable record of what each one showed in the
		// test output.
		System.out.println("[screen] " + screen.getSimpleName() + ":\n" + texts(decor));
		return activity;
	}

	/** Every image the screen shows has a picture or a placeholder colour. */
	private static void imagesShow(String screen, View view) {
		// Hidden views and their whole subtrees are skipped, since an invisible or gone image may
		// be empty.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ImageView) {
			// A background counts too, so an ImageView without a drawable but with a placeholder
			// colour passes.
			assertTrue(screen + " shows an empty image " + view,
					((ImageView) view).getDrawable() != null || view.getBackground() != null);
		}
		if (view instanceof ViewGroup) {
			// Recursing into each child covers images nested at any depth under the decor view.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imagesShow(screen, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
