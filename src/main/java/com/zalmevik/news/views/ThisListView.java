/*
 * A plain ListView subclass that adds only the two-argument constructor used by layout inflation.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在列表行里的ListView，高度由Utility.setListViewHeightBasedOnChildren设为全部行的高度
 */
public class ThisListView extends ListView {

	public ThisListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
