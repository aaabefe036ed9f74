/*
 * A ListView that grows a header as the user drags down from the top and starts a refresh when
 * released past a set height. Its footer requests more rows on tap. onTouchEvent tracks the
 * finger, setHeaderHeight resizes the inner header and sets its arrow and text, and the listener
 * receives onRefresh and onLoadMore. The owner must call stopRefresh when a refresh ends and
 * stopLoadMore with the new state when loading ends, because the view clears neither refreshing
 * nor the loading state on its own.
 */
package com.alsabex.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.frame.R;
import com.alsabex.frame.listener.OnListViewListener;

/**
 * 下拉刷新、点击底部加载更多的ListView。只有一个header，条目位置因此后移一位。
 */
public class PullListView extends ListView {

	private LinearLayout headerContent;
	private ImageView arrow;
	private TextView headerText;
	private TextView footer;
	private OnListViewListener listener;
	/**
	 * Pull distance in pixels that triggers a refresh: 60 dp scaled by density, for example 120 px
	 * at density 2.
	 */
	private int threshold;
	/**
	 * -1 means there is no baseline, so onTouchEvent takes the next event's position instead of
	 * computing a jump from a stale value.
	 */
	private float lastY = -1;
	private boolean pulling;
	private boolean refreshing;
	/**
	 * Footer state, as listed at stopLoadMore; a click acts only in state 1.
	 */
	private int loadState;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);

		arrow = new ImageView(context);
		arrow.setImageResource(R.mipmap.ic_arrow);
		headerText = new TextView(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.addView(arrow);
		headerContent.addView(headerText);
		// header高度由内层控制：ListView对高度为0的header不按0测量
		LinearLayout header = new LinearLayout(context);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// The vertical padding is a quarter of the threshold, which is 15 dp on each side.
		footer.setPadding(0, threshold / 4, 0, threshold / 4);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadState == 1 && listener != null) {
					// Switching to state 2 first blocks further clicks until the owner reports the
					// load's result.
					stopLoadMore(2);
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Sets the footer's first text and lets the first click through.
		stopLoadMore(1);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		// refreshing is cleared first so that setHeaderHeight shows the arrow and the pull text
		// again.
		setHeaderHeight(0);
	}

	/**
	 * 1 可加载更多，2 加载中，3 没有更多
	 */
	public void stopLoadMore(int state) {
		loadState = state;
		footer.setText(state == 3 ? "没有更多了" : state == 2 ? "正在加载..." : "点击加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is measured against the previous event, not the touch-down point, so each move
			// adds only its own step.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// While the header is open, upward moves (dy < 0) still resize it, so the user can
			// push it back. While it is closed, only a downward drag at the top starts a pull; any
			// other move scrolls the list normally.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				pulling = true;
				// The header grows by half the finger travel, so a 100 px drag grows it by 50 px;
				// returning true keeps the list from scrolling as well.
				setHeaderHeight(height + (int) (dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// A cancel never refreshes. An UP at or past the threshold holds the header at
				// exactly the threshold height while onRefresh runs.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerContent.getLayoutParams().height >= threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 下拉后松手不算点击条目
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, but the arrow and the text below use the unclamped
		// value.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
		if (refreshing) {
			arrow.setVisibility(View.GONE);
			headerText.setText("正在刷新...");
		} else {
			arrow.setVisibility(View.VISIBLE);
			// The rotated arrow and 松开刷新 mean that releasing now will refresh.
			arrow.setRotation(height >= threshold ? 180 : 0);
			headerText.setText(height >= threshold ? "松开刷新" : "下拉刷新");
		}
	}
}
