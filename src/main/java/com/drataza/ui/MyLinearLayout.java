/*
 * A LinearLayout that takes over the rest of a gesture once an action value above 200 arrives, but
 * only while multi-touch is switched off. While the flag is on, which is the default, it
 * intercepts exactly as LinearLayout does.
 */
package com.drataza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    //是否多点触摸,默认可点
    private boolean isMultiTouch = true;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMultiTouch() {
        return isMultiTouch;
    }

    public void setMultiTouch(boolean isMultiTouch) {
        this.isMultiTouch = isMultiTouch;
    }

    /**
     * 如果不是多点触摸,则拦截多点触摸的touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        //当多点触摸开启或者当前为单点触摸时，正常传递action
        if (this.isMultiTouch || action <= 200) {
            return super.onInterceptTouchEvent(ev);
        } else {//多点触摸关闭,拦截action
            // Returning true sends the rest of the gesture to this layout's onTouchEvent, and the
            // children get ACTION_CANCEL.
            return true;
        }
    }
}
