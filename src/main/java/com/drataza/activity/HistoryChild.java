package com.drataza.activity;

/**
 * The run() body is empty, so running this does nothing.
 */
public class HistoryChild extends BaseActivity implements Runnable {

	@Override
	public void run() {
	}
}
