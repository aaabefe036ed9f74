/*
 * Callbacks that PullListView raises: onRefresh after a pull past its threshold, onLoadMore on a
 * footer tap.
 */
package com.alsabex.frame.listener;

public interface OnListViewListener {

	void onRefresh();

	void onLoadMore();
}
