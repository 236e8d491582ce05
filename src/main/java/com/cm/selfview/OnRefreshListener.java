/*
 * Callback contract with two hooks, one for a pull-down refresh and one for loading more items; an
 * implementer must provide both.
 */
package com.cm.selfview;

public interface OnRefreshListener {
	
	/** 当下拉刷新被触发的时候的回调*/
	public void onDownPullRefresh();
	
	/** 当加载更多被触发的时候的回调*/
	public void onLoadingMore();
}
