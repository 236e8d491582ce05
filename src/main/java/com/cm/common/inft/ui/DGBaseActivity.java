/*
 * Base page that sets a shared frame with a title bar, a content container and an animated loading
 * overlay. A subclass calls setContentLayout to inflate its own page into the container; this also
 * sets the input method manager used by the keyboard helpers and runs the annotation injection
 * again. A rightward drag or fling of more than 250 pixels finishes the page with a slide
 * animation, provided touch events reach the gesture detector.
 */
package com.cm.common.inft.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.http.entity.Entity;
import com.cm.viewinject.ViewInject;
import com.cm.viewinject.afinal.AnnotationUtils;
import com.cm.viewinject.afinal.FinalActivity;
import com.renvenia.ui.R;

@SuppressLint("Registered")
public class DGBaseActivity<E extends Entity> extends BaseActivityV2<E> implements OnGestureListener {
	private static final String TAG = DGBaseActivity.class.getSimpleName();

	/** 每页显示的数量 */
	protected int PAGE_SIZE = 20;

	public static final int IM = 331;

	private View mProgressContainer;

	private InputMethodManager imm;

	@ViewInject(id = R.id.rl_common_title)
	protected RelativeLayout titleRl;
	@ViewInject(id = R.id.common_tv_title)
	protected TextView titleTv;
	@ViewInject(id = R.id.common_ll_content)
	protected LinearLayout contentLl;

	@ViewInject(id = R.id.common_btn_left, click = "onLeft")
	protected Button leftBtn;

	@ViewInject(id = R.id.common_iv_right, click = "onRight")
	protected ImageView rightIv;

	@ViewInject(id = R.id.common_btn_back, click = "onBack")
	protected Button backBtn;

	private GestureDetector gestureDetector;

	private AnimationDrawable anim;

	/**
	 * Minimum rightward travel, in pixels, from the touch-down point before a scroll or fling
	 * closes the page.
	 */
	private int horizontalMinDistance = 250;

	/**
	 * At 0, any nonzero horizontal scroll step or fling speed passes the second test.
	 */
	private int minVelocity = 0;

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dg_common_main);

		mProgressContainer = findViewById(R.id.progress_container);
		ImageView animationIv = (ImageView) findViewById(R.id.img_animation_progress_bar);
		// The image's background must be an AnimationDrawable or this cast fails in onCreate; the
		// loading helpers start and stop it.
		anim = (AnimationDrawable) animationIv.getBackground();

		// titleRl is used straight after setContentView, so the injected title fields must already
		// be bound here.
		titleRl.setBackgroundColor(getResources().getColor(R.color.c_f8f8f8));

		// The activity listens to its own detector, which only reports gestures from events passed
		// to its onTouchEvent.
		gestureDetector = new GestureDetector(this, this);

	}

	public void setContentLayout(int resource) {

		// Must run before hideKeyboard or showKeyboard, because this method is where imm gets set.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 切换到指定的布局，该返回对象为一个View。
		// 获取指定View后，就可以用findViewById获取该View中的对应控件了

		View view = inflater.inflate(resource, null);

		// Inflated with no parent, the view has no layout params until addView assigns some from
		// the container, so the params are read only after adding it.
		contentLl.addView(view);

		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);

		// Runs after the page is added, so the injection can find the page's views by id.
		AnnotationUtils.initInjectedView(this, FinalActivity.class);

	}

	/**
	 * Either drawable may be null, which leaves that side without an image.
	 */
	public void setTitleView(int resource, Drawable left, Drawable right) {
		titleTv.setText(resource);
		leftBtn.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		rightIv.setImageDrawable(right);

	}

	public void onBack(View v) {
		finish();
	}

	protected void hideKeyboard(View view) {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Focuses the field, selects its text and toggles the soft keyboard; a toggle hides the
	 * keyboard again if it is already showing.
	 */
	protected void showKeyboard(EditText view) {
		// 获取焦点
		view.requestFocus();
		// 预设内容全选
		view.setSelectAllOnFocus(true);
		view.selectAll();
		// 打开输入法
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	protected void hideCustomLoading() {
		// Unlike showCustomLoading, this runs on the calling thread and must therefore be called
		// from the UI thread.
		if (mProgressContainer != null) {
			mProgressContainer.setVisibility(View.GONE);
			anim.stop();

		}
	}

	protected void showCustomLoading() {
		if (mProgressContainer != null) {

			// Posting to the UI thread lets background code call this method.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressContainer.setVisibility(View.VISIBLE);
					anim.start();
				}
			});

		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Example: down at x 100 and now at x 380 gives 280, over 250, so the page finishes; a
		// leftward drag gives a negative difference and never passes.
		if ((e2.getX() - e1.getX()) > horizontalMinDistance && Math.abs(distanceX) > minVelocity) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Same test as onScroll, with the fling velocity in place of the scroll step; whichever
		// callback passes first closes the page.
		if ((e2.getX() - e1.getX()) > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			return true;
		}
		return false;
	}

}
