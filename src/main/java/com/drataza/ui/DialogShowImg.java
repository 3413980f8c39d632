/*
 * Shows a bitmap in a dialog through a ViewArea added to the layout's container, with the window
 * widened to the display width. A global-layout listener waits for the second layout pass of the
 * ViewArea's touch view, then stretches that view to the area's width and the display height.
 * Dismissing the dialog recycles the bitmap, so the caller can't draw it afterwards. The two
 * helpers build new bitmaps: zoomImg scales one image, and diejia stacks a scaled logo above
 * another image.
 */
package com.drataza.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drataza.R;

public class DialogShowImg extends Dialog {
    private Bitmap bitmap;
    private Display display;
    private ViewArea viewArea;
    private LinearLayout ll_viewArea;
    private LinearLayout.LayoutParams parm;


    /**
     * Counts the global layout callbacks. Only the callback that brings the count to 2 triggers
     * the manual layout.
     */
    int layoutPasses = 0;
    int num = 0;

    public DialogShowImg(Context context, Bitmap mBitmap) {
        super(context);
        this.bitmap = mBitmap;
    }

    public DialogShowImg(Context context, int theme, Bitmap bitmap) {
        super(context, theme);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img);

        display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        ll_viewArea = (LinearLayout) findViewById(R.id.ll_viewArea);
        parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // A null bitmap is only logged. ViewArea still receives it.
        if (bitmap == null) {
            Log.e("DialogShowImg", "这儿的Bitmap为空");
        }

        viewArea = new ViewArea(this, bitmap);

        ll_viewArea.addView(viewArea, parm);

        /**
         * 设置宽度
         */
        lp.width = display.getWidth();// 设置宽度
        // The new width takes effect only once the attributes are written back to the window.
        this.getWindow().setAttributes(lp);

        //在第二次布局时，让触摸视图铺满区域宽度和屏幕高度
        viewArea.touchView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        layoutPasses++;
                        // The counter keeps growing, so later passes never repeat this layout,
                        // even after the view is laid out again.
                        if (layoutPasses == 2) {
                            viewArea.touchView.layout(0, 0, viewArea
                                    .getWidth(), display.getHeight());
                        }
                    }
                });

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // The bitmap is recycled after the window closes, and only when one was given.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * The result is destImg's width by its height plus 80, in ARGB_4444 and cleared to
     * transparent. The logo, scaled to 80x80, sits at the top left, with destImg drawn from y=80.
     * For example, a 300x200 image gives a 300x280 result. Both inputs end up recycled, because
     * zoomImg either recycles bottomImg itself or returns it as logoImg.
     */
    public Bitmap diejia(Bitmap destImg, Bitmap bottomImg) {

        int logo_size = 80;
        Bitmap bmWord = Bitmap.createBitmap(destImg.getWidth(), destImg.getHeight() + logo_size, Bitmap.Config.ARGB_4444);
        bmWord.eraseColor(Color.TRANSPARENT);

        // Mutable ARGB_8888 copies are drawn instead of the inputs themselves.
        Bitmap destImgCopy = destImg.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap logoImg = zoomImg(bottomImg, 80, 80);
        Bitmap logoImgCopy = logoImg.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvasTemp = new Canvas(bmWord);
        canvasTemp.drawBitmap(destImgCopy, 0, logo_size, null);
        canvasTemp.drawBitmap(logoImgCopy, 0, 0, null);

        destImg.recycle();
        logoImg.recycle();
        destImgCopy.recycle();
        logoImgCopy.recycle();
        return bmWord;
    }

    /**
     * 放大缩小图片
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return 缩放后的图片
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Each axis is scaled on its own, so the aspect ratio can change. For example, 200x100 to
        // 80x80 gives scale factors 0.4 and 0.8.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // 尺寸不变时 createBitmap 可能返回原图，此时不能回收
        if (newbm != bm) {
            bm.recycle();
        }
        return newbm;
    }

}
