/*
 * Exercises the checkup photo screens under Robolectric against PNG files that image() writes to
 * external storage. A content provider registered under the MediaStore authority answers image
 * queries by scanning that storage, so the local picker sees exactly the files a test created.
 * Pictures reach the upload screen either through the add-photo popup, folder list and picture
 * grid (choose) or through the camera intent (photo). The tests then check what the portal server
 * stores, the thumbnails and cache files, the enlarged view and deletion. lay() must run before
 * list children are read, because item views exist only after measure and layout.
 */
package com.drataza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.drataza.AppCase;
import com.drataza.R;
import com.drataza.adapter.ImgFileListAdapter;
import com.drataza.adapter.ImgsAdapterlist;
import com.drataza.adapter.UploadAdapter;
import com.drataza.bean.UserInfo;
import com.drataza.ui.DialogShowImg;
import com.drataza.ui.ViewArea;
import com.drataza.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PhotoJobsTest extends AppCase {

	/** Stand-in for the device's media store, which Robolectric lacks: the image files on external storage. */
	public static class MediaStand extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, projection, selection, arguments and order are all ignored: every query returns
			// one DATA column holding the absolute path of each matching file present at that
			// moment.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			scan(Environment.getExternalStorageDirectory(), c);
			return c;
		}

		private static void scan(File dir, MatrixCursor c) {
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					scan(f, c);
				} else if (f.getName().matches(".*\\.(png|jpg)")) {
					// The whole name must match, case-sensitively, so "red.png" is listed and
					// "a.PNG" is not.
					c.addRow(new Object[] { f.getAbsolutePath() });
				}
			}
		}

		/**
		 * Returning true marks the provider as loaded; the write operations change nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaStore() {
		// Registered before each test, so the app's MediaStore queries resolve to MediaStand.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
	}

	/** A 40x30 picture of one colour on external storage. */
	private static void image(String path, int color) throws Exception {
		// The path is relative to the external storage root, and parent folders are created so
		// that nested paths like DCIM/Checkup work.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// 40x30 pixels in a single colour, saved as lossless PNG, so that any pixel read back
		// later, such as (5,5) or the centre (20,15), equals the colour given.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}


	/** Lays a list out on a phone-sized screen, so that it makes its item views. */
	private static <T extends AbsListView> T lay(Activity a, int id) {
		T list = a.findViewById(id);
		// Exact 480x800 specs force the list to create the rows that fit; before this, getChildAt
		// returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Taps an entry of the add-photo popup. */
	private static void popup(Activity a, int button, int entry) {
		a.findViewById(button).performClick();
		// The entry is looked up in the popup window the button click just opened.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** The local picker from the popup: the folder at row folder, its pictures at the given places tapped. */
	private static Activity choose(Activity a, int button, int folder, int... places) throws Exception {
		popup(a, button, R.id.setting_btn_local_img);
		Activity folders = follow();
		AbsListView rows = lay(folders, R.id.listView1);
		// The row view and the position are both passed, and the position doubles as the id.
		rows.performItemClick(rows.getChildAt(folder), folder, folder);
		Activity pictures = follow();
		AbsListView grid = lay(pictures, R.id.gridview1);
		for (int i : places) {
			// Taps the grid item views themselves, since selection is handled by the item views.
			grid.getChildAt(i).performClick();
		}
		// The confirm button counts the selection; for example, places 0 and 1 give "已选择(2)张".
		assertEquals("已选择(" + places.length + ")张", texts(pictures.findViewById(R.id.button3)).trim());
		return pictures;
	}

	private static JSONArray photos(UserInfo user) throws Exception {
		// The list endpoint's reply, parsed as an array, holds one entry per photo stored for the
		// customer.
		return new JSONArray(portal("/app/findtjimagesList.htm", new JSONObject().put("customerid", user.getId())));
	}

	private static int colour(View item) {
		ImageView v = item.findViewById(R.id.imageViewlistitem);
		// Pixel (5,5) lies inside every 40x30 test picture, so it gives the thumbnail's colour.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void photosPickedAreUploadedListedEnlargedAndDeleted() throws Exception {
		// Two pictures in one folder and one in another, so the folder list must show two rows
		// with counts 2 and 1.
		image("DCIM/Checkup/red.png", Color.RED);
		image("DCIM/Checkup/blue.png", Color.BLUE);
		image("Pictures/Scans/green.png", Color.GREEN);
		UserInfo user = customer("13807000101", "abc123", "李明", 1);
		open(HomeActivity.class).findViewById(R.id.health_tijian).performClick();
		ImagetjListActivity list = (ImagetjListActivity) openTab(follow());
		await(() -> ((AbsListView) list.findViewById(R.id.gridViewimagelist)).getAdapter() != null);

		popup(list, R.id.uploadimgtj, R.id.setting_btn_local_img);
		Activity folders = follow();
		AbsListView covers = lay(folders, R.id.listView1);
		// Each folder row gives its name, then its picture count.
		assertEquals("Checkup\n2张\nScans\n1张\n", texts(covers));
		// left once its covers show: its window still draws while it closes
		await(() -> ((ImgFileListAdapter) covers.getAdapter()).bitmaps[1] != null);
		folders.finish();
		// After finish, no view in the folder screen may still draw a recycled bitmap.
		assertFalse(showsRecycled(folders.getWindow().getDecorView()));
		// Folder 0 (Checkup), pictures 0 and 1; confirming starts the upload screen with their
		// paths.
		choose(list, R.id.uploadimgtj, 0, 0, 1).findViewById(R.id.button3).performClick();
		// Built through a controller, so that a later intent can be delivered to the same instance
		// with newIntent.
		ActivityController<UploadimageActivity> upload = Robolectric.buildActivity(UploadimageActivity.class, started()).setup();
		// more from the upload screen: Android brings that screen back (singleTask) with the picture added
		choose(upload.get(), R.id.selectImage, 1, 0).findViewById(R.id.button3).performClick();
		Intent back = started();
		// Confirms the upload screen is declared singleTask, which is why newIntent, rather than a
		// new screen, models its return.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		upload.newIntent(back);
		// The grid holds 3 items: 2 from the first pick plus 1 from folder 1.
		assertEquals(3, lay(upload.get(), R.id.gridViewimagelist).getCount());

		upload.get().findViewById(R.id.uploadImage).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress maximum equals the number of files sent.
		assertEquals(3, progress.getMax());
		await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传完成"));
		assertFalse(progress.isShowing());
		// The portal server now stores all three photos.
		assertEquals(3, photos(user).length());
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		assertTrue(upload.get().isFinishing());
		ImagetjListActivity after = (ImagetjListActivity) openTab(follow());
		await(() -> ((AbsListView) after.findViewById(R.id.gridViewimagelist)).getAdapter() != null);
		AbsListView grid = lay(after, R.id.gridViewimagelist);
		ImgsAdapterlist adapter = (ImgsAdapterlist) grid.getAdapter();
		// Waits until the adapter's memory cache holds one decoded thumbnail per photo, so the
		// colours read below are real.
		await(() -> adapter.mMemoryCache.snapshot().size() == 3);
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			// Colours are gathered as a set because grid order need not follow upload order.
			colours.add(colour(grid.getChildAt(i)));
			long id = photos(user).getJSONObject(i).getLong("id");
			// Each photo's small copy must be cached under its server id with the "_small" suffix.
			assertTrue(new File(ImageUtil.imagecacheattr + "/" + id + "_small").isFile());
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(Color.RED, Color.BLUE, Color.GREEN)), colours);

		grid.getChildAt(1).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof DialogShowImg);
		// The dialog's full bitmap is read by reflection: full width 40, and centre pixel (20,15)
		// equal to the tapped thumbnail's colour.
		Bitmap big = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "bitmap");
		assertEquals(40, big.getWidth());
		assertEquals(colour(grid.getChildAt(1)), big.getPixel(20, 15));
		ShadowDialog.getLatestDialog().dismiss();
		// a picture taller than wide, larger than the screen both ways and wider in proportion, fits the screen's width
		Display screen = after.getWindowManager().getDefaultDisplay();
		// With screen height h, the bitmap is 2h-2 wide and 2h tall; on an 800-pixel-high screen
		// that is 1598x1600, nearly square and so wider in proportion than a portrait screen,
		// which makes width the limiting side. ALPHA_8 takes one byte per pixel.
		ViewArea area = new ViewArea(new Dialog(after),
				Bitmap.createBitmap(2 * screen.getHeight() - 2, 2 * screen.getHeight(), Bitmap.Config.ALPHA_8));
		assertEquals(screen.getWidth(), area.touchView.getLayoutParams().width);

		// The id of the second photo is recorded before it is deleted.
		long gone = photos(user).getJSONObject(1).getLong("id");
		// The first press enters select mode, the tap selects row 1, and the second press asks for
		// confirmation.
		after.findViewById(R.id.imagetjlist_delete_btn).performClick();
		lay(after, R.id.gridViewimagelist).getChildAt(1).performClick();
		after.findViewById(R.id.imagetjlist_delete_btn).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确认删除吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		await(() -> hints().contains("删除成功！"));
		JSONArray left = photos(user);
		assertEquals(2, left.length());
		// Neither remaining id may be the deleted one.
		assertTrue(left.getJSONObject(0).getLong("id") != gone && left.getJSONObject(1).getLong("id") != gone);
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(new File(ImageUtil.imagecacheattr + "/" + gone + "_small").exists());

		// confirmed, then the screen is left before the reply comes
		elapse(3500);
		after.findViewById(R.id.imagetjlist_delete_btn).performClick();
		lay(after, R.id.gridViewimagelist).getChildAt(0).performClick();
		after.findViewById(R.id.imagetjlist_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		// Finishing here, before the reply arrives, must not stop the deletion or its hint.
		after.finish();
		await(() -> hints().contains("删除成功！"));
		assertEquals(1, photos(user).length());
	}

	/** Takes a photo of one colour from the upload screen; its row is laid out and its thumbnail on the way. */
	private static void photo(Activity upload, int color) throws Exception {
		Thread.sleep(2); // the camera file is named by the time
		popup(upload, R.id.selectImage, R.id.setting_btn_beatimg);
		Intent camera = started();
		// Writes the picture under the file name the app chose in EXTRA_OUTPUT, then returns
		// RESULT_OK as a camera would.
		image("DCIM/Camera/" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), color);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// Lays out the grid so the new row exists; its thumbnail still loads asynchronously.
		lay(upload, R.id.gridViewimagelist);
	}

	private static int thumbnail(Activity upload, int place) {
		ImageView v = lay(upload, R.id.gridViewimagelist).getChildAt(place).findViewById(R.id.uploadlistitem);
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void uploadScreenRowsShowTheirOwnSelectionAndThumbnail() throws Exception {
		image("DCIM/Checkup/red.png", Color.RED);
		customer("13807000103", "abc123", "赵强", 1);
		ArrayList<String> files = new ArrayList<String>();
		// The screen starts with this single file, so the two photos taken next take ids 2 and 3.
		files.add(new File(Environment.getExternalStorageDirectory(), "DCIM/Checkup/red.png").getPath());
		Activity upload = open(UploadimageActivity.class, new Intent(app(), UploadimageActivity.class)
				.putStringArrayListExtra("files", files));
		AbsListView grid = upload.findViewById(R.id.gridViewimagelist);
		UploadAdapter adapter = (UploadAdapter) grid.getAdapter();
		View delete = upload.findViewById(R.id.imgupload_delSelect_btn);
		// two photos (ids 2 and 3) whose thumbnails are on the way; the first is deleted
		photo(upload, Color.GREEN);
		photo(upload, Color.BLUE);
		// The first press enters select mode; row 1 (green, id 2) is selected, and the second
		// press deletes it.
		delete.performClick();
		View row = lay(upload, R.id.gridViewimagelist).getChildAt(1);
		row.performClick();
		// the row, reused for another picture as a scroll does, shows that one unselected
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) adapter.getView(0, row, grid).getBackground()).getColor());
		delete.performClick();
		// The adapter's map is keyed by Long id; after the deletion, blue (id 3) moves to place 1.
		await(() -> adapter.map.get(3L) != null);
		assertEquals(Color.BLUE, thumbnail(upload, 1));
		// the last one (id 4) is deleted before its thumbnail comes; the next photo gets its id
		photo(upload, Color.CYAN);
		delete.performClick();
		// Selects cyan (id 4) at place 2 while its thumbnail is still loading.
		lay(upload, R.id.gridViewimagelist).getChildAt(2).performClick();
		delete.performClick();
		photo(upload, Color.YELLOW);
		await(() -> adapter.map.get(4L) != null);
		// Yellow reuses id 4 at place 2, and the late cyan thumbnail must not appear in its place.
		assertEquals(Color.YELLOW, thumbnail(upload, 2));
	}

	@Test
	public void cameraEntriesEmptyPickerFailedUploadAndDeleteChecks() throws Exception {
		UserInfo user = customer("13807000102", "abc123", "王芳", 2);
		// opened offline, so the list never comes: delete has nothing to select
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the list never loads, so pressing delete leaves the label
		// unchanged; the network is restored afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		View offline = open(ImagetjListActivity.class).findViewById(R.id.imagetjlist_delete_btn);
		offline.performClick();
		assertEquals("删除", texts(offline).trim());
		shadowOf(net).setActiveNetworkInfo(online);

		ImagetjListActivity list = open(ImagetjListActivity.class);
		popup(list, R.id.uploadimgtj, R.id.setting_btn_beatimg);
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write under external storage's DCIM/Camera.
		assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
				.startsWith(Uri.fromFile(Environment.getExternalStorageDirectory()) + "/DCIM/Camera/"));
		// two photos taken in turn: each goes to the upload screen alone
		shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
		// Discards the upload intent that the first photo started.
		started();
		popup(list, R.id.uploadimgtj, R.id.setting_btn_beatimg);
		Intent second = started();
		shadowOf(list).receiveResult(second, Activity.RESULT_OK, null);
		// The second upload intent carries only the second photo's path.
		assertEquals(Arrays.asList(((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				started().getStringArrayListExtra("files"));
		popup(list, R.id.uploadimgtj, R.id.setting_btn_local_img);
		Activity none = follow();
		// With no pictures on storage yet, the folder list is hidden, and tapping the text opens
		// the camera instead.
		assertEquals(View.GONE, none.findViewById(R.id.listView1).getVisibility());
		none.findViewById(R.id.text_imgfilelist).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());

		image("DCIM/Health/a.png", Color.RED);
		image("DCIM/Health/b.png", Color.BLUE);
		image("DCIM/Health/c.png", Color.GREEN);
		Activity pictures = choose(list, R.id.uploadimgtj, 0, 0, 1);
		lay(pictures, R.id.gridview1).getChildAt(1).performClick();
		((ViewGroup) pictures.findViewById(R.id.selected_image_layout)).getChildAt(0).performClick();
		assertEquals("已选择(0)张", texts(pictures.findViewById(R.id.button3)).trim());
		lay(pictures, R.id.gridview1).getChildAt(0).performClick();
		lay(pictures, R.id.gridview1).getChildAt(1).performClick();
		lay(pictures, R.id.gridview1).getChildAt(2).performClick();
		// All three pictures are sent.
		pictures.findViewById(R.id.button3).performClick();
		Intent chosen = started();
		Activity upload = open(UploadimageActivity.class, chosen);
		// the second picture is gone before it is sent: the upload stops there and says so, and so does its progress
		new File(chosen.getStringArrayListExtra("files").get(1)).delete();
		upload.findViewById(R.id.uploadImage).performClick();
		await(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Waits until no thread is still running longTimeMethod, so the server count below is
		// final.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("longTimeMethod")));
		// Only the first picture was stored.
		assertEquals(1, photos(user).length());

		ImagetjListActivity after = open(ImagetjListActivity.class);
		await(() -> ((AbsListView) after.findViewById(R.id.gridViewimagelist)).getAdapter() != null);
		View delete = after.findViewById(R.id.imagetjlist_delete_btn);
		delete.performClick();
		// In select mode each row shows its imgId marker; pressing delete again with nothing
		// selected gives a hint instead of a dialog.
		assertEquals(View.VISIBLE, lay(after, R.id.gridViewimagelist).getChildAt(0).findViewById(R.id.imgId).getVisibility());
		delete.performClick();
		await(() -> hints().contains("请选择图片在进行删除！"));
		// Cancelling restores the label and hides the markers.
		after.findViewById(R.id.imagetjlist_false_btn).performClick();
		assertEquals("删除", texts(delete).trim());
		assertEquals(View.GONE, lay(after, R.id.gridViewimagelist).getChildAt(0).findViewById(R.id.imgId).getVisibility());
		// another phone removed it meanwhile: the stand-in refuses and the list keeps it
		portal("/app/deletetjimageslist.htm", new JSONObject().put("id", photos(user).getJSONObject(0).get("id").toString()));
		delete.performClick();
		lay(after, R.id.gridViewimagelist).getChildAt(0).performClick();
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d7h_dialog_enter).performClick();
		await(() -> hints().contains("删除失败！"));
		assertEquals(1, ((AbsListView) after.findViewById(R.id.gridViewimagelist)).getCount());
	}
}
