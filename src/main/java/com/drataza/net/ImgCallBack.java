/*
 * Callback that hands back a loaded Bitmap together with its target ImageView.
 */
package com.drataza.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片回调接口
 * 
 */
public interface ImgCallBack {

	public void resultImgCall(ImageView imageView, Bitmap bitmap);

}
