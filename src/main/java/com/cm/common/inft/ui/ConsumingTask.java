/*
 * Wraps AsyncTask so that input, progress and result share one entity type, and every hook except
 * updateProgress runs inside a try/catch that only logs. doInBackground hands back the first input
 * when doJob returns null or throws, so jobDone receives an entity unless the input itself was
 * null. cancel also calls doCancel, and executeParallel picks the shared thread pool where the API
 * allows it.
 */
package com.cm.common.inft.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.cm.Util.LogUtil;
import com.cm.http.entity.Entity;

/**
 * 异步任务封装
 */
public abstract class ConsumingTask<E extends Entity> extends AsyncTask<E, E, E> {

    private static final String TAG = "ConsumingTask";

	@Override
	protected void onPreExecute() {
		try {
			jobPre();
		} catch (Exception e) {
			LogUtil.e(TAG, e, e.getMessage());
		}
	}

	@Override
	protected E doInBackground(E... params) {
		// Only the first entity is used; at least one must be passed, or this line throws before
		// the try is reached.
		E result = params[0];
		try {
			result = doJob(params[0]);
			if (result == null) {
				result = params[0];
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e, e.getMessage());
		}
		return result;
	}

	@Override
	protected void onPostExecute(E result) {
        try {
            jobDone(result);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
	}

	@Override
	protected void onProgressUpdate(E... values) {
        // Only the first value of each progress call is passed on, and exceptions from
        // updateProgress are not caught here.
        updateProgress(values[0]);
	}

	public void cancel() {
		// Passing true lets the thread running doJob be interrupted; doCancel then runs at once on
		// the caller's thread.
		cancel(true);
		doCancel();
	}
	
	@SuppressLint("NewApi")
	public ConsumingTask<E> executeParallel(E... p) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is chosen
		// to let them run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
		} else {
			execute(p);
		}
		return this;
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
	protected abstract E doJob(E params);

    /**
     * 更新进度(运行在当前Activity线程中)<br>
     * 因此可以在该方法中操作UI！
     */
    protected abstract void updateProgress(E values);

	/**
	 * 任务执行完毕 (运行在当前Activity线程中)<br>
     * 因此可以在该方法中操作UI！
	 */
	protected abstract void jobDone(E result);

	protected abstract void doCancel();

}
