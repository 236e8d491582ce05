/*
 * Stacks a header, the single scrollable child from the layout and a footer in a vertical column,
 * and turns drags past the content's ends into refresh or load requests. The header sits at a
 * negative top margin equal to its height, and every pull, down or up, is shown by changing that
 * one margin, so the whole column shifts. onInterceptTouchEvent and onTouchEvent share
 * mLastMotionY and mPullState: a drag past the touch slop at the content's edge takes over the
 * gesture, moves the margin by half the drag and, on release, either starts a refresh that calls
 * the listener or snaps back. A refresh ends only when the caller calls onHeaderRefreshComplete or
 * onFooterRefreshComplete, and until then isRefreshViewScroll refuses new pulls.
 */
package com.cm.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenia.ui.R;

/**
 * 下拉刷新、上拉加载更多的布局。头部和底部由它自己添加，布局里只放一个可滚动的内容（如ScrollView）
 * 
 */
public class PullToRefreshViews extends LinearLayout {
	/**
	 * Direction of the current gesture; set by isRefreshViewScroll and reset to PULL_NONE on each
	 * down and release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;

	/**
	 * Per-end state kept in mHeaderState and mFooterState; REFRESHING on either one blocks new
	 * pulls at both ends until the matching complete call.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View mHeaderView;
	/**
	 * Read from the header layout's params, not measured, so the header layout needs a fixed pixel
	 * height.
	 */
	private int mHeaderViewHeight;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private View mFooterView;
	private int mFooterViewHeight;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;

	/**
	 * Minimum drag, in pixels, before a move counts as a pull.
	 */
	private int mTouchSlop;
	/**
	 * Y of the down event, never updated on moves, so each deltaY is the total drag of the
	 * gesture.
	 */
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_views_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.refresh_views_header_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.refresh_views_header_updated);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.refresh_views_header_progress);
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		mHeaderViewHeight = params.height;
		// Hides the header just above the top edge; a margin of 0 shows all of it.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		// The layout's own children are already added here and the header was added in the
		// constructor, so the footer lands after the content and the content stays at child index
		// 1.
		super.onFinishInflate();
		// 底部放在内容之后
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_views_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.refresh_views_footer_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.refresh_views_footer_progress);
		// Like the header height, this comes from layout params and sets the threshold for
		// load-more.
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// A down only records the start; the first move that isRefreshViewScroll accepts returns
		// true, and from then on this view's onTouchEvent receives the rest of the gesture.
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		// Returning true keeps the following moves coming here when no child took the touch.
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// A gesture already marked as a pull keeps going even if a later delta falls under the
			// slop.
			if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
				break;
			}
			// 拉动距离的一半移给头部
			int topMargin = -mHeaderViewHeight + deltaY / 2;
			// With a 60 px header, a 100 px drag down gives -60 + 50 = -10, still pull to refresh;
			// 120 px gives 0 and release to refresh. The max stops a reversed drag from pushing
			// the header further up.
			if (mPullState == PULL_DOWN_STATE) {
				topMargin = Math.max(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				mHeaderState = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mHeaderTextView.setText(topMargin >= 0 ? "松开后刷新" : "下拉刷新");
			} else if (mPullState == PULL_UP_STATE) {
				// Pulling up gives a negative deltaY, so the margin drops below minus the header
				// height and lifts content and footer. With a 60 px header and 50 px footer,
				// release needs -topMargin >= 110, a 100 px upward drag.
				topMargin = Math.min(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				boolean release = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
				mFooterState = release ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mFooterTextView.setText(release ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so a cancelled pull past the threshold still
			// starts a refresh.
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// Reset so a move in a new gesture has to pass isRefreshViewScroll again.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether a drag of deltaY belongs to this view: down when the content is at its top, up
	 * when it is at its bottom. It also records which way the pull goes.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull while either end is refreshing, and moves under the slop are ignored.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		// Index 1 is the content; with no content child it is the footer, and nothing can be
		// pulled.
		View content = getChildAt(1);
		if (content == mFooterView) {
			return false;
		}
		// canScrollVertically(-1) false means the content is at its top; canScrollVertically(1)
		// false means it is at its bottom.
		if (deltaY > 0 && !content.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && !content.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	/**
	 * Footer pulls also go through the header's margin, since moving the header moves everything
	 * below it.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderTextView.setText("正在刷新...");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the header hidden and the footer fully inside the view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText("正在加载...");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** 下拉刷新结束 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 上拉加载结束 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterTextView.setText("上拉加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/** 头部显示的最近更新时间 */
	public void setLastUpdated(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText("最近更新：" + lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/** 下拉刷新的回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViews view);
	}

	/** 上拉加载更多的回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViews view);
	}
}
