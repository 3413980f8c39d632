/*
 * Lists the gallery's images grouped by parent folder name and loads thumbnails off the main
 * thread. imgExcute queues a LoadBitAsynk on a bounded pool. Each task decodes the image from a
 * local file, or from a cache path derived from the input with an ImgUtils fallback, then posts an
 * UpdateUiRun through the handler, which gives the bitmap to the caller's ImgCallBack.
 * imgExcuteCancle shuts the pool down, and the next imgExcute builds a new one.
 */
package com.drataza.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.drataza.cache.Cache;
import com.drataza.net.ImgCallBack;
import com.calberen.baselibrary.util.ImgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageUtil {
	public LoadBitAsynk loadBitAsynk;
	private Context context;
	public static String imagecacheattr = Cache.BASE_LOCAL_FOLDER + "images/temp/";
	ExecutorService executorService = createExecutor();
	/**
	 * Bound to the looper of the thread that creates this ImageUtil, so that thread must have a
	 * looper, and the callbacks run on it.
	 */
	Handler handler = new Handler();

	public ImageUtil(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the leading slash and drops the last extension: "/a/b/pic.jpg" gives "/pic". The path
	 * must contain a slash.
	 */
	public static String fomartPath(String path) {
		String fileName = path.substring(path.lastIndexOf("/"));
		String addr = fileName;
		if (fileName.lastIndexOf(".") > -1)
			addr = fileName.substring(0, fileName.lastIndexOf("."));
		return addr;
	}

	public ArrayList<String> listAlldir() {
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			// The intent only supplies the external images URI. If an error occurs, the paths read
			// so far are returned.
			String[] proj = { MediaStore.Images.Media.DATA };
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Uri uri = intent.getData();
			cursor = context.getContentResolver().query(uri, proj, null, null,
					null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File file = new File(path);
				list.add(file.getAbsolutePath());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * The TreeSet removes duplicate folder names and sorts them; every path is then matched
	 * against every name, so two folders with the same name merge into one entry.
	 */
	public List<FileTraversal> LocalImgFileList() {
		List<FileTraversal> data = new ArrayList<FileTraversal>();
		try {
			List<String> allimglist = listAlldir();
			List<String> retulist = new ArrayList<String>();
			if (allimglist != null) {
				Set<String> set = new TreeSet<String>();
				for (int i = 0; i < allimglist.size(); i++) {
					retulist.add(getfileinfo(allimglist.get(i)));
				}
				for (int i = 0; i < retulist.size(); i++) {
					set.add(retulist.get(i));
				}
				String[] str = set.toArray(new String[0]);
				for (int i = 0; i < str.length; i++) {
					String filename = str[i];
					FileTraversal ftl = new FileTraversal();
					ftl.filename = filename;
					data.add(ftl);
				}
				for (int i = 0; i < data.size(); i++) {
					for (int j = 0; j < allimglist.size(); j++) {
						if (data.get(i).filename
								.equals(getfileinfo(allimglist.get(j)))) {
							data.get(i).filecontent.add(allimglist.get(j));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Takes the second-to-last segment, which is the parent folder: "/sdcard/DCIM/a.jpg" splits
	 * into "", "sdcard", "DCIM", "a.jpg" and gives "DCIM".
	 */
	public String getfileinfo(String data) {
		String[] filename = data.split("/");
		if (filename != null) {
			return filename[filename.length - 2];
		} else
			return null;
	}

	public ExecutorService createExecutor() {
		// Ten fixed threads and a queue of 20; once both are full, the oldest waiting task is
		// dropped and its callback never fires.
		return new ThreadPoolExecutor(10, 10, 80, TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(20),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public void imgExcute(ImageView imageView, ImgCallBack icb, String path) {
		if (executorService.isShutdown())
			executorService = createExecutor();
		executorService.execute(new LoadBitAsynk(path, imageView, icb));
	}

	public void imgExcuteCancle() {
		executorService.shutdownNow();
	}

	public class LoadBitAsynk implements Runnable {
		private ImageView imageView;
		private ImgCallBack icb;
		private String path;

		private LoadBitAsynk(String path, ImageView imageView,
				ImgCallBack icb) {
			this.imageView = imageView;
			this.icb = icb;
			this.path = path;
		}

		public void run() {
			String urlimage = null;
			// A path with no local file is mapped to a cache name, so a path ending in "/pic.jpg"
			// becomes imagecacheattr + "/pic".
			if (!new File(path).exists()) {
				String fileName = path.substring(path.lastIndexOf("/"));
				if (fileName.lastIndexOf(".") > -1) {
					urlimage = imagecacheattr
							+ fileName.substring(0, fileName.lastIndexOf("."));
				} else {
					urlimage = imagecacheattr + fileName;
				}
			} else {
				urlimage = path;
			}
			Bitmap bitmap = ImgUtils.decodeSampledBitmapFromFile(urlimage, 100,
					100);
			// The first decode is sampled toward 100x100; if it yields nothing,
			// ImgUtils.returnBitMap is used, and its cached file or returned bytes are decoded at
			// scale 2. The bitmap posted can still be null.
			if (bitmap == null) {
				ImgUtils.AccessImgResult result = ImgUtils.returnBitMap(path, urlimage);
				if (result.isAccessOk()) {
					bitmap = ImgUtils.decodeBitmapFromFileScale(urlimage, 2);
				} else {
					if (result.getImgBytes() != null) {
						bitmap = ImgUtils.decodeBitmapFromByteScale(
								result.getImgBytes(), 2);
					}
				}
			}
			handler.post(new UpdateUiRun(bitmap, imageView, icb));
		}
	}

	public class UpdateUiRun implements Runnable {
		private ImageView imageView;
		private ImgCallBack icb;
		private Bitmap bitmap;

		public UpdateUiRun(Bitmap bitmap, ImageView imageView, ImgCallBack icb) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.icb = icb;
		}

		public void run() {
			icb.resultImgCall(imageView, bitmap);
			// Clearing the references after the single callback lets the view and the bitmap be
			// collected even while this runnable is still referenced.
			icb=null;
			imageView=null;
			bitmap=null;
		}
	}

}
