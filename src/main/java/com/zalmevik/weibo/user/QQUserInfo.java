/*
 * Shows a QQ user's profile from the DetialData passed in the launching intent under "detial".
 * onCreate fills four TextViews with the nick, location, introduction and registration day, and
 * the return button finishes the activity.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.news.R;
import com.zalmevik.weibo.qq.bean.DetialData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QQUserInfo extends Activity {
	
	private TextView nicheng = null;
	private TextView diqu = null;
	private TextView jianjie = null;
	private TextView chuangjianshijian = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);
		
		
		
		
		 ((Button) findViewById(R.id.btnReturn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QQUserInfo.this.finish();
			}
		});
		// The caller must supply this extra; without it detial is null and the first getter below
		// throws.
		DetialData detial = (DetialData) getIntent().getSerializableExtra("detial");
		 
		nicheng = (TextView) findViewById(R.id.nicheng);
		diqu = (TextView) findViewById(R.id.diqu);
		jianjie = (TextView) findViewById(R.id.jianjie);
		chuangjianshijian = (TextView) findViewById(R.id.chuangjianshijian);
	 
		
	    nicheng.setText(detial.getNick());
		diqu.setText(detial.getLocation());
		jianjie.setText(detial.getIntroduction());
		
		Calendar cl = Calendar.getInstance();
		// regtime is read as seconds; the 1000L literal keeps the product long, so 86400 becomes
		// 86,400,000 ms, one day after the epoch.
		cl.setTimeInMillis(detial.getRegtime()*1000L);
		// Formats in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ptime = sdf.format(cl.getTime());
		
		chuangjianshijian.setText(ptime+"");
		
	}
}
