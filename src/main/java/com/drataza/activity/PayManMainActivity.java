package com.drataza.activity;

/**
 * 支付首页：只按类名在application中查找
 */
public class PayManMainActivity extends BaseActivity {
}
