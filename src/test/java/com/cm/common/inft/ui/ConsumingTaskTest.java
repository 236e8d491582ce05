/*
 * Checks, under Robolectric, on which threads ConsumingTask runs its hooks and what it passes to
 * jobDone, and how ConsumingTaskV2 reports a job that throws. Each task records its steps or its
 * result, and the tests poll with waitUntil until the background work and its main-thread callback
 * are done.
 */
package com.cm.common.inft.ui;

import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;
import android.os.Looper;

import com.cm.http.entity.Entity;
import com.cm.http.entity.ResultEntityV2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumingTaskTest {

	/** What the task does in doJob: 0 returns a new entity, 1 returns null, 2 throws. */
	static class Task extends ConsumingTask<Entity> {
		/**
		 * Each entry names a hook and whether it ran on the main looper; run waits for three
		 * entries.
		 */
		final List<String> steps = new ArrayList<String>();
		final int mode;
		final Entity made = new Entity();
		Entity done;

		Task(int mode) {
			this.mode = mode;
		}

		protected void jobPre() {
			steps.add("pre:" + (Looper.myLooper() == Looper.getMainLooper()));
		}

		protected Entity doJob(Entity params) {
			steps.add("job:" + (Looper.myLooper() == Looper.getMainLooper()));
			if (mode == 2) {
				throw new IllegalStateException("boom");
			}
			return mode == 0 ? made : null;
		}

		protected void updateProgress(Entity values) {
		}

		protected void jobDone(Entity result) {
			steps.add("done:" + (Looper.myLooper() == Looper.getMainLooper()));
			done = result;
		}

		protected void doCancel() {
		}
	}

	static class TaskV2 extends ConsumingTaskV2<Entity, ResultEntityV2<Entity>> {
		final boolean fail;
		ResultEntityV2<Entity> done;
		/**
		 * The flag the test waits on, set when jobDone has run.
		 */
		boolean finished;

		TaskV2(boolean fail) {
			this.fail = fail;
		}

		protected void jobPre() {
		}

		protected ResultEntityV2<Entity> doJob(Entity params) {
			if (fail) {
				throw new IllegalStateException("boom");
			}
			return new ResultEntityV2<Entity>(1, "ok");
		}

		protected void updateProgress(Entity values) {
		}

		protected void jobDone(ResultEntityV2<Entity> result) {
			done = result;
			finished = true;
		}

		protected void doCancel() {
		}
	}

	private Task run(int mode, Entity input) {
		final Task t = new Task(mode);
		t.executeParallel(input);
		// Three entries mean jobPre, doJob and jobDone have all run.
		waitUntil(() -> t.steps.size() == 3);
		return t;
	}

	@Test
	public void runsPreThenJobOffTheUiThreadThenDone() {
		Entity input = new Entity();
		Task t = run(0, input);
		// jobPre and jobDone run on the main thread, doJob on a worker.
		assertEquals("[pre:true, job:false, done:true]", t.steps.toString());
		assertSame(t.made, t.done);
		assertNotSame(input, t.done);
	}

	@Test
	public void aJobThatFailsOrGivesNothingHandsOnTheInput() {
		Entity input = new Entity();
		// A null result and a thrown exception both reach jobDone as the original input.
		assertSame(input, run(1, input).done);
		assertSame(input, run(2, input).done);
	}

	@Test
	public void v2TurnsAFailedJobIntoCodeMinus9() {
		final TaskV2 ok = new TaskV2(false);
		ok.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Entity());
		waitUntil(() -> ok.finished);
		assertEquals(1, ok.done.code);

		final TaskV2 failed = new TaskV2(true);
		failed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Entity());
		waitUntil(() -> failed.finished);
		// A job that throws reaches jobDone as a result with code -9 and no message, not as an
		// exception.
		assertEquals(-9, failed.done.code);
		assertNull(failed.done.resultMsg);
	}
}
