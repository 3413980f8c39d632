package com.calberen.baselibrary;

public final class R {

    public static final class anim {
        public static final int on_screen_hint_enter = 2130968578;
        public static final int on_screen_hint_exit = 2130968579;
    }

    public static final class attr {
        public static final int actionDistance = 2130771987;
        public static final int behindOffset = 2130771971;
        public static final int behindScrollScale = 2130771973;
        public static final int behindWidth = 2130771972;
        public static final int fadeDegree = 2130771979;
        public static final int fadeEnabled = 2130771978;
        public static final int isCenter = 2130771996;
        public static final int layout_marginLeft = 2130771992;
        public static final int layout_marginRight = 2130771993;
        public static final int lineSpacing = 2130771997;
        public static final int lines = 2130771995;
        public static final int maxRotation = 2130771985;
        public static final int mode = 2130771968;
        public static final int paddingLeft = 2130771990;
        public static final int paddingRight = 2130771991;
        public static final int scaleDownGravity = 2130771986;
        public static final int selectorDrawable = 2130771981;
        public static final int selectorEnabled = 2130771980;
        public static final int shadowDrawable = 2130771976;
        public static final int shadowWidth = 2130771977;
        public static final int text = 2130771994;
        public static final int textColor = 2130771988;
        public static final int textSize = 2130771989;
        public static final int touchModeAbove = 2130771974;
        public static final int touchModeBehind = 2130771975;
        public static final int unselectedAlpha = 2130771982;
        public static final int unselectedSaturation = 2130771983;
        public static final int unselectedScale = 2130771984;
        public static final int viewAbove = 2130771969;
        public static final int viewBehind = 2130771970;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int hint_y_offset = 2131230722;
        public static final int appwidget_width = 2131230723;
        public static final int appwidget_height = 2131230724;
        public static final int camera_height = 2131230726;
        public static final int camera_width = 2131230725;
        public static final int camera_photo_preview_grid = 2131230727;
        public static final int camera_photo_preview_grid_item_w = 2131230728;
        public static final int camera_photo_preview_grid_item_h = 2131230729;
        public static final int camera_photo_preview_grid_item_v_space = 2131230730;
        public static final int camera_photo_preview_grid_item_h_space = 2131230731;
        public static final int camera_control_button_gap = 2131230732;
    }

    public static final class layout {
        public static final int on_screen_hint = 2130903099;
        public static final int slidingmenumain = 2130903106;
    }

    public static final class id {
        public static final int message = 2131165649;
        public static final int left = 2131165184;
        public static final int right = 2131165185;
        public static final int margin = 2131165186;
        public static final int fullscreen = 2131165187;
        public static final int auto = 2131165188;
        public static final int selected_view = 2131165189;
        public static final int slidingmenumain = 2131165683;
    }

    public static final class style {
        public static final int Animation = 2131296256;
        public static final int Animation_OnScreenHint = 2131296257;
        public static final int OnScreenHintTextAppearance = 2131296258;
        public static final int OnScreenHintTextAppearance_Small = 2131296259;
    }

    public static final class styleable {
        public static final int[] FancyCoverFlow = {2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
        public static final int[] SlidingMenu = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
        public static final int[] TextViewGood = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997};
        public static final int FancyCoverFlow_unselectedAlpha = 0;
        public static final int FancyCoverFlow_unselectedSaturation = 1;
        public static final int FancyCoverFlow_unselectedScale = 2;
        public static final int FancyCoverFlow_maxRotation = 3;
        public static final int FancyCoverFlow_scaleDownGravity = 4;
        public static final int FancyCoverFlow_actionDistance = 5;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int TextViewGood_textColor = 0;
        public static final int TextViewGood_textSize = 1;
        public static final int TextViewGood_paddingLeft = 2;
        public static final int TextViewGood_paddingRight = 3;
        public static final int TextViewGood_layout_marginLeft = 4;
        public static final int TextViewGood_layout_marginRight = 5;
        public static final int TextViewGood_text = 6;
        public static final int TextViewGood_lines = 7;
        public static final int TextViewGood_isCenter = 8;
        public static final int TextViewGood_lineSpacing = 9;
    }

    public static final class xml {
        public static final int db = 2131034112;
    }
}
