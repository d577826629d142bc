/*
 * A ListView with a pull-down refresh header above the rows and a paging footer below them. The
 * header is hidden by a negative top padding equal to its height. Drags that begin at the first
 * row reveal it by the drag distance and move through the states in changeState. Releasing past
 * the header height enters REFRESHING and calls the refresh listener, which must later call
 * onRefreshComplete. The footer's more button swaps itself for a progress row and calls the paging
 * listener; the caller restores it with onFenyeComplete or hides it with fenYeGone.
 */
package com.zalmevik.news.views;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.news.R;

/**
 * 下拉刷新 + 底部"更多"分页的ListView
 */
public class MyListViewCom extends ListView {

	// 下拉状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured header height: it is both the padding that hides the header and the drag distance
	 * needed before a release refreshes.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while a drag that began with the first row visible is being tracked; startY is where it
	 * began.
	 */
	private boolean isRecored = false;
	private float startY;

	private LinearLayout fenyeLayout;
	private Button moreButton;
	private LinearLayout progressLayout;

	private OnRefreshListener refreshListener;
	private RefreshListViewLastItemOnclickLinsner lastItemListener;

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 点击"更多"加载下一页监听 */
	public interface RefreshListViewLastItemOnclickLinsner {
		public void onRefresh();
	}

	public MyListViewCom(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.mylistviewcom_foot);
	}

	/**
	 * footLayout must contain views with ids myLinearLayoutBPLLO, myButtonBPLLO and
	 * myLinearLayoutProgerss, because the footer is looked up by those ids.
	 */
	protected MyListViewCom(Context context, AttributeSet attrs, int footLayout) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.mylistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before it is attached so that its height is known for the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// false keeps the header, like the footer below, from being selectable.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(footLayout, null);
		fenyeLayout = (LinearLayout) footView.findViewById(R.id.myLinearLayoutBPLLO);
		moreButton = (Button) footView.findViewById(R.id.myButtonBPLLO);
		progressLayout = (LinearLayout) footView.findViewById(R.id.myLinearLayoutProgerss);
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A hidden button cannot be tapped again for the same page until fenYeReset shows
				// it.
				moreButton.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				if (lastItemListener != null) {
					lastItemListener.onRefresh();
				}
			}
		});
		addFooterView(footView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts lower in the list begins tracking once the first row becomes
			// visible.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = event.getY();
			}
			if (isRecored && state != REFRESHING) {
				// e.g. an 80px header dragged 50px gets padding -30 and PULL_TO_REFRESH; dragged
				// 100px it gets padding 20 and RELEASE_TO_REFRESH.
				int distance = (int) (event.getY() - startY);
				if (distance > 0) {
					headView.setPadding(0, distance - headContentHeight, 0, 0);
					changeState(distance > headContentHeight ? RELEASE_TO_REFRESH
							: PULL_TO_REFRESH);
				} else if (state != DONE) {
					// Dragging back to or above the start point collapses the header.
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past the threshold keeps the header fully open in REFRESHING until
			// onRefreshComplete; a release short of it simply collapses the header.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			isRecored = false;
			break;
		}
		// The event still reaches ListView, so ordinary scrolling keeps working during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * Only REFRESHING and DONE set the padding; in the two pull states onTouchEvent has already
	 * set it from the drag distance.
	 */
	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setLastItemOnclickLinsner(RefreshListViewLastItemOnclickLinsner lastItemListener) {
		this.lastItemListener = lastItemListener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText("最近更新："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeState(DONE);
	}

	/** 一页加载完成，还有下一页：显示"更多"按钮 */
	public void onFenyeComplete() {
		fenYeReset();
	}

	/** 没有下一页：隐藏"更多"，底部一行仍在最后 */
	public void fenYeGone() {
		// Only the inner layout is hidden; the footer view stays attached as the last row.
		fenyeLayout.setVisibility(View.GONE);
	}

	/** 重新显示"更多"按钮 */
	public void fenYeReset() {
		fenyeLayout.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}
}
