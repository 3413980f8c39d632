/*
 * Decodes image files into bitmaps sized for a target box, and downloads an image over HTTP to a
 * file. decodeBitmapFromFile asks decodeSampledBitmapFromFile for a power-of-two subsample no
 * smaller than the box, then scales that down to fit. returnBitMap reads the whole response into
 * memory, writes it to disk and reports both steps through AccessImgResult.
 */
package com.calberen.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具: 按尺寸解码本地图片, 下载网络图片
 */
public class ImgUtils {

	/**
	 * 下载图片的结果: 是否已存入文件, 以及下载到的数据
	 */
	public static class AccessImgResult {
		private boolean accessOk;
		private byte[] imgBytes;

		public boolean isAccessOk() {
			return accessOk;
		}

		public byte[] getImgBytes() {
			return imgBytes;
		}
	}

	/**
	 * 解码图片并缩到 reqWidth x reqHeight 之内(保持比例); 文件不存在或不是图片返回null
	 */
	public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = decodeSampledBitmapFromFile(path, reqWidth, reqHeight);
		// A bitmap already inside the box is returned as decoded; smaller images are never
		// enlarged.
		if (bitmap == null || (bitmap.getWidth() <= reqWidth && bitmap.getHeight() <= reqHeight)) {
			return bitmap;
		}
		// Example: 1000x750 into a 1000x700 box gives scale min(1.0, 0.933), so the result is
		// 933x700.
		float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap may return the same object when the size is unchanged, and recycling
		// it then would destroy the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 按 2 的幂缩小采样解码, 结果不小于 reqWidth x reqHeight; 文件不存在或不是图片返回null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode fills outWidth and outHeight without allocating pixels. For a
		// non-image they stay -1, so the loop does not run and the real decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: 4000x3000 for 1000x700 goes to sample 2, then 4 (1000x750), and stops before 8
		// since 500 < 1000.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以 1/scale 采样解码文件
	 */
	public static Bitmap decodeBitmapFromFileScale(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以 1/scale 采样解码数据
	 */
	public static Bitmap decodeBitmapFromByteScale(byte[] bytes, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 下载 url 的图片并存为 savePath. 存入成功 isAccessOk 为 true; 下载到了但存不下时
	 * 数据在 getImgBytes 中; 下载失败两者皆空.
	 */
	public static AccessImgResult returnBitMap(String url, String savePath) {
		AccessImgResult result = new AccessImgResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns a result with no bytes and accessOk false; finally
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return result;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			result.imgBytes = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		File file = new File(savePath);
		// Creates any missing parent directories before writing.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(result.imgBytes);
			fos.close();
			result.accessOk = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
