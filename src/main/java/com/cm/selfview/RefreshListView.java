/*
 * Handles pull to refresh and load more inside a ListView. The header is hidden by a negative top
 * padding equal to its measured height; onTouchEvent changes that padding by half the drag while
 * the first row is visible and, on release, starts a refresh or hides the header again.
 * onScrollStateChanged shows the footer content and asks for more data once the last row comes
 * into view. hideHeaderView and hideFooterView end each operation, and a new refresh or load
 * cannot start until they are called.
 */
package com.cm.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenia.ui.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView。头部和底部由它自己添加，所以条目位置要减1
 * 
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: moves are ignored while REFRESHING, and load more does not start then.
	 */
	private static final int PULL_DOWN = 0; // 下拉刷新
	private static final int RELEASE_REFRESH = 1; // 松开刷新
	private static final int REFRESHING = 2; // 正在刷新

	private View headerView;
	private int headerViewHeight;
	private TextView tvHeaderState;
	private ProgressBar pbHeader;
	private View footerContent;

	/**
	 * -1 means no down has been seen here; a move without one, as when a child took the down,
	 * starts the drag from that move.
	 */
	private int downY = -1;
	/**
	 * Set once a move has shown part of the header; only then does the release change the header
	 * and cancel the row click.
	 */
	private boolean isPulling = false;
	private int currentState = PULL_DOWN;
	private boolean isLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_list_header, this, false);
		tvHeaderState = (TextView) headerView.findViewById(R.id.refresh_list_header_text);
		pbHeader = (ProgressBar) headerView.findViewById(R.id.refresh_list_header_progress);
		// A measure with both specs 0 is UNSPECIFIED and gives the header's natural height before
		// any layout.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		// Not selectable, so the header row takes no item clicks.
		addHeaderView(headerView, null, false);
	}

	private void initFooterView() {
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_list_footer, this, false);
		footerContent = footerView.findViewById(R.id.refresh_list_footer_content);
		addFooterView(footerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			if (currentState == REFRESHING) {
				break;
			}
			// With a 60 px header, a 100 px drag gives padding -10; a 140 px drag gives 10, which
			// switches to release to refresh.
			int paddingTop = -headerViewHeight + ((int) ev.getY() - downY) / 2;
			// Only a drag that shows part of the header at the top of the list is taken; an upward
			// drag keeps the padding at or below minus the header height and falls through to
			// normal scrolling.
			if (getFirstVisiblePosition() == 0 && paddingTop > -headerViewHeight) {
				isPulling = true;
				if (paddingTop > 0 && currentState == PULL_DOWN) {
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop <= 0 && currentState == RELEASE_REFRESH) {
					currentState = PULL_DOWN;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (!isPulling) {
				break;
			}
			isPulling = false;
			if (currentState == RELEASE_REFRESH) {
				currentState = REFRESHING;
				// Padding 0 shows the whole header while refreshing.
				headerView.setPadding(0, 0, 0, 0);
				refreshHeaderView();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
			} else if (currentState == PULL_DOWN) {
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}
			// 下拉的手势不能再当成点击条目
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {
		switch (currentState) {
		case PULL_DOWN:
			tvHeaderState.setText("下拉刷新");
			pbHeader.setVisibility(View.GONE);
			break;
		case RELEASE_REFRESH:
			tvHeaderState.setText("松开刷新");
			break;
		case REFRESHING:
			tvHeaderState.setText("正在刷新...");
			pbHeader.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer, so the last position is the footer row. Fires when
		// scrolling stops or flings with it visible, and the flag blocks another request until
		// hideFooterView.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& getLastVisiblePosition() == getCount() - 1 && !isLoadingMore
				&& currentState != REFRESHING) {
			isLoadingMore = true;
			footerContent.setVisibility(View.VISIBLE);
			// Scrolls to the footer so the loading content just made visible is on screen.
			setSelection(getCount() - 1);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 刷新结束后隐藏头部 */
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		currentState = PULL_DOWN;
		refreshHeaderView();
	}

	/** 加载更多结束后隐藏底部 */
	public void hideFooterView() {
		footerContent.setVisibility(View.GONE);
		isLoadingMore = false;
	}
}
