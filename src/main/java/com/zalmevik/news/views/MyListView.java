/*
 * Reuses MyListViewCom with a different footer layout; its nested listener interfaces extend the
 * base ones, so their implementations pass straight to the base setters.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmevik.news.R;

/**
 * 微博列表用的MyListViewCom，底部为mylistview_foot
 */
public class MyListView extends MyListViewCom {

	public interface OnRefreshListener extends MyListViewCom.OnRefreshListener {
	}

	public interface RefreshListViewLastItemOnclickLinsner extends
			MyListViewCom.RefreshListViewLastItemOnclickLinsner {
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.mylistview_foot);
	}
}
