/*
 * Variant of ConsumingTask whose result is a ResultEntityV2 around the entity type. The hooks are
 * wrapped in a logging try/catch as before. A throwing doJob yields a ResultEntityV2 built with -9
 * instead of the input, and a null from doJob reaches jobDone as null. cancel here does not call
 * doCancel.
 */
package com.cm.common.inft.ui;

import android.os.AsyncTask;

import com.cm.Util.LogUtil;
import com.cm.http.entity.Entity;
import com.cm.http.entity.ResultEntityV2;

/**
 * 异步任务封装
 */
public abstract class ConsumingTaskV2<E extends Entity, Result extends ResultEntityV2<E>> extends
		AsyncTask<E, E, Result> {

	private static final String TAG = ConsumingTaskV2.class.getSimpleName();

	@Override
	protected void onPreExecute() {
		try {
			jobPre();
		} catch (Exception e) {
			LogUtil.e(TAG, e, e.getMessage());
		}
	}

	@Override
	protected Result doInBackground(E... params) {
		E entity = params[0];
		Result result = null;
		try {
			result = doJob(params[0]);
		} catch (Exception e) {
			LogUtil.e(TAG, e, e.getMessage());
			// A failed doJob gives this -9 result rather than null, so jobDone can tell failure
			// apart by its code.
			result = (Result) new ResultEntityV2<E>(-9);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		try {
			jobDone(result);
		} catch (Exception e) {
			LogUtil.e(TAG, e, e.getMessage());
		}
	}

	@Override
	protected void onProgressUpdate(E... values) {
		updateProgress(values[0]);
	}

	public void cancel() {
		// Cancels the AsyncTask with interruption allowed; nothing in this class ever calls
		// doCancel.
		cancel(true);
	}

	/**
	 * 任务执行前的准备工作(运行在当前Activity线程中)<br>
	 * 因此可以在该方法中操作UI！
	 */
	protected abstract void jobPre();

	/**
	 * 开始执行任务(独立线程中运行)<br>
	 * 在该方法中不允许操作与UI相关的代码！
	 */
	protected abstract Result doJob(E params);

	/**
	 * 更新进度(运行在当前Activity线程中)<br>
	 * 因此可以在该方法中操作UI！
	 */
	protected abstract void updateProgress(E values);

	/**
	 * 任务执行完毕 (运行在当前Activity线程中)<br>
	 * 因此可以在该方法中操作UI！
	 */
	protected abstract void jobDone(Result result);

	protected abstract void doCancel();

}
