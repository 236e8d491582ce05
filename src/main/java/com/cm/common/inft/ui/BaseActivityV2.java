/*
 * Base for pages that run UIConsumingTask work: onCreate starts crash logging, onDestroy cancels
 * whichever task fields are set, and helpers offer a reusable loading dialog and short toasts.
 */
package com.cm.common.inft.ui;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cm.Util.ResourceUtil;
import com.cm.Util.ToastUtil;
import com.cm.common.component.crashlog.CrashLogManager;
import com.cm.http.entity.Entity;
import com.cm.http.entity.ResultEntityV2;
import com.cm.viewinject.afinal.FinalActivity;

/**
 * 基础Activity
 */
public abstract class BaseActivityV2<E extends Entity> extends FinalActivity {
	protected UIConsumingTask<E> uiTask;
	protected UIConsumingTaskV2<E, ResultEntityV2<E>> uiTaskV2;
	protected E entity;
	private ProgressDialog mProgressDialog;
	/**
	 * 本地存储
	 */
	protected SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // 初始化异常捕获记录组件
	    CrashLogManager.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a running task from delivering its result to jobDone after the
		// activity is gone; only tasks stored in these two fields are covered.
		if (uiTask != null) {
			uiTask.cancel();
		}
		if (uiTaskV2 != null) {
			uiTaskV2.cancel();
		}
	}
	
	protected void showLoading(){
		if (mProgressDialog == null){
			// Created on the first call with no title, indeterminate and not cancelable by the
			// user, then reused on later calls.
			mProgressDialog = ProgressDialog.show(this, null, getString(
					ResourceUtil.getStringId(this, "ua_common_loading")), true, false);
		}else{
			mProgressDialog.show();
		}
	}
	
	protected void hideLoading(){
		// Before the first showLoading there is no dialog, so the call does nothing.
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	protected void showToast(int res){
		ToastUtil.showShortToast(this, res);
	}
	
	protected void showToast(String str){
		ToastUtil.showShortToast(this, str);
	}
}
