/*
 * Handles an alarm broadcast by showing a toast and then reusing the incoming intent to open the
 * alarm activity.
 */
package com.zalmevik.news.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalmevik.news.A0505_AlarmActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Toast.makeText(context, "闹钟时间到了！", Toast.LENGTH_SHORT).show();

		// This is -1 when the broadcast carries no code.
		int receiverCode = intent.getIntExtra("receiverCode", -1);
		intent.setClass(context, A0505_AlarmActivity.class);
		intent.putExtra("receiverCode", receiverCode);
		// A receiver's context is not an activity, so a new task is required to start one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
