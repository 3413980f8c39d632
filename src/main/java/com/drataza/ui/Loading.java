/*
 * Keeps one static Loading holding a PopupWindow inflated from the network progress layout.
 * getLoading has to run first, because it is where the popup is created. openLoading then shows
 * the popup centred over the stored anchor view, and closeLoading dismisses it. MainHandler closes
 * whichever shared instance is current when it receives any message.
 */
package com.drataza.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drataza.R;

/**
 * Single shared popup. A call with another context (another screen) builds it anew, closing the
 * old one; later calls with the same context only swap the anchor view.
 */
public class Loading {
    private PopupWindow popupWindow;
    private static Loading loading;
    private Context context;
    private View view;

    Handler mainHandler = new MainHandler();

    private Loading() {
    }

    public static Loading getLoading(Context context, View view) {
        // Contexts are compared by identity, not by equals.
        if (loading == null || loading.context != context) {
            if (loading != null) {
                loading.close();
            }
            loading = new Loading();
            loading.context = context;
            loading.view = view;
            loading.initPopuptWindow(context, view);
            return loading;
        } else {
            loading.context = context;
            loading.view = view;
            return loading;
        }
    }

    public void openLoading() {
        // PopupWindow ignores showAtLocation while it is already showing, so dismissing first
        // makes a repeated open re-show it on the current anchor.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void closeLoading() {
        close();
    }

    private void initPopuptWindow(Context context, View view) {
        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.network_progress, null, false);
        // A focusable, full-width popup whose height wraps its content.
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow_view.setFocusableInTouchMode(true);
    }

    // 关闭网络进度条
    private void close() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This acts on the static field at the time the message arrives, which may be an
            // instance built after the message was sent.
            loading.close();
        }
    }
}
