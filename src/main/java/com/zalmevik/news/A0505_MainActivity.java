/*
 * Lists the stored alarms and lets the user switch each one on or off, open it for editing, delete
 * it on long press, or go to the add screen. The rows come from AlarmService.getAlarms into the
 * lists field. The inner adapter reads that field on every call rather than keeping its own copy,
 * so reloading the field and calling notifyDataSetChanged is how every change reaches the screen.
 * Flipping a row's switch writes the new open flag through AlarmService and also starts or stops
 * the system alarm through AlarmTool. Editing and adding happen in other activities, and onResume
 * reloads the list when the user returns.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.news.tools.AlarmInfo;
import com.zalmevik.news.tools.AlarmService;
import com.zalmevik.news.tools.AlarmTool;
import com.zalmevik.news.tools.MyApplication;
import com.zalmevik.news.tools.RepeatTool;
import com.zalmevik.news.views.MySlipSwitch;

import java.util.List;

public class A0505_MainActivity extends Activity
{

	private Button btn_back, btn_add;
	private MyAdapter adapter;
	/**
	 * Alarm rows shown by the adapter. The list is replaced whole on resume and after a delete;
	 * only a row's isOpen flag is changed in place, by its switch.
	 */
	private List<AlarmInfo> lists;
	private ListView listView;
	private AlarmService mAlarmService;
	private MyApplication mApplication;

	private TextView set_btn, delete_btn;
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0505_alarm);

		mApplication = (MyApplication) getApplicationContext();
		mApplication.setContext(this);

		// initData must run before initUI: setting the adapter can call getCount, which reads
		// lists and would fail while it is still null.
		initData();
		initUI();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Picks up alarms added or edited in A0505_AddActivity or A0505_UpdateActivity; on first
		// start this repeats the load done in initData.
		lists = mAlarmService.getAlarms();
		adapter.notifyDataSetChanged();
	}

	private void initData()
	{
		mAlarmService = new AlarmService(this);
		lists = mAlarmService.getAlarms();
	}

	private void initUI()
	{

		btn_back = (Button) findViewById(R.id.btn_Return);
		btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(A0505_MainActivity.this, A0505_AddActivity.class);
				startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.alarm_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

	}

	// 适配器
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return lists.size();
		}

		@Override
		public Object getItem(int position)
		{
			return lists.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are list positions, not the alarm's stored ID.
			return position;
		}

		/**
		 * Keeps a row's child views in the row's tag so that a recycled row skips the findViewById
		 * lookups.
		 */
		private final class ViewHolder
		{
			public TextView textView1;
			public TextView textView2;
			public MySlipSwitch mySlipSwitch;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder = null;
			// ListView hands back an earlier row when it can; only a brand-new row is inflated and
			// given a holder.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.alarm_item, null);
				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.item_circle);
				viewHolder.mySlipSwitch = (MySlipSwitch) convertView.findViewById(R.id.item_isOpen);

				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView1.setText(lists.get(position).getAlarmTime());
			// The circle is a seven-character string of '0' and '1', one per weekday starting with
			// Monday as the edit screen's checkboxes read it.
			viewHolder.textView2.setText(AlarmTool.changeCircle(lists.get(position).getAlarmCircle()));

			viewHolder.mySlipSwitch.setImageResource(R.drawable.bkg_open1, R.drawable.bkg_close1, R.drawable.circle);
			// An isOpen of "1" means on; any other value shows the switch off.
			if (lists.get(position).getIsOpen().equals("1"))
			{
				viewHolder.mySlipSwitch.setSwitchState(true);
			} else
			{
				viewHolder.mySlipSwitch.setSwitchState(false);
			}

			// Listeners are attached again on each bind, so a recycled row's switch, click and
			// long click act on the position it now shows, not the one it was built for.
			final int itemPosition = position;
			viewHolder.mySlipSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener()
			{

				@Override
				public void onSwitched(boolean isSwitchOn)
				{

					// The row keeps the new isOpen as well: its click hands it to the edit screen.
					lists.get(itemPosition).setIsOpen(isSwitchOn ? "1" : "0");
					if (isSwitchOn)
					{
						// The stored record is rewritten with every field kept and only isOpen set
						// to "1", so the database matches the row.
						mAlarmService.update(new AlarmInfo(lists.get(itemPosition).getID(), lists.get(itemPosition).getAlarmTime(), lists
								.get(itemPosition).getAlarmCircle(), "1", lists.get(itemPosition).getLs()));

						// "0000000" means no repeat day, so the alarm is started once, passing its
						// ID as a number, the same number stopAlarm is given on switch-off and
						// delete.
						if (lists.get(itemPosition).getAlarmCircle().equals("0000000"))
						{
							AlarmTool.startMyAlarm(getApplicationContext(), lists.get(itemPosition).getAlarmTime(), Integer.valueOf(lists
									.get(itemPosition).getID()));
						} else
						{
							// A repeating alarm whose days include today, at a time still ahead
							// today, is set like a one-off. Otherwise startAlarm is given the circle
							// so it can pick a later day.
							if (RepeatTool.isTodayIn(lists.get(itemPosition).getAlarmCircle()) && RepeatTool.getNextAlarmTime(0, RepeatTool
									.formatCircle(lists.get(itemPosition).getAlarmCircle()), lists.get(itemPosition).getAlarmTime()) > System
									.currentTimeMillis())
							{
								AlarmTool.startMyAlarm(getApplicationContext(), lists.get(itemPosition).getAlarmTime(), Integer.valueOf(lists
										.get(itemPosition).getID()));
							} else
							{
								AlarmTool.startAlarm(getApplicationContext(), lists.get(itemPosition).getAlarmTime(), lists.get(itemPosition)
										.getAlarmCircle(), Integer.valueOf(lists.get(itemPosition).getID()));
							}
						}
					} else
					{
						mAlarmService.update(new AlarmInfo(lists.get(itemPosition).getID(), lists.get(itemPosition).getAlarmTime(), lists
								.get(itemPosition).getAlarmCircle(), "0", lists.get(itemPosition).getLs()));
						AlarmTool.stopAlarm(getApplicationContext(), Integer.valueOf(lists.get(itemPosition).getID()));
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// These extras use the keys that A0505_UpdateActivity reads back in initData
					// and initUI.
					Intent intent = new Intent(A0505_MainActivity.this, A0505_UpdateActivity.class);
					intent.putExtra("alarmID", lists.get(itemPosition).getID());
					intent.putExtra("alarmTime", lists.get(itemPosition).getAlarmTime());
					intent.putExtra("alarmCircle", lists.get(itemPosition).getAlarmCircle());
					intent.putExtra("isOpen", lists.get(itemPosition).getIsOpen());
					intent.putExtra("ls", lists.get(itemPosition).getLs());
					startActivity(intent);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{

					AlertDialog deleteItem = new AlertDialog.Builder(A0505_MainActivity.this).create();
					deleteItem.setTitle("系统提示");
					deleteItem.setMessage("确定要删除此闹钟？");
					deleteItem.setButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The system alarm is stopped before the record is deleted, while the
							// ID can still be read from the row. The list is then reloaded from
							// the service rather than having one entry removed.
							AlarmTool.stopAlarm(getApplicationContext(), Integer.valueOf(lists.get(itemPosition).getID()));
							mAlarmService.delete(lists.get(itemPosition).getID());

							lists = mAlarmService.getAlarms();
							adapter.notifyDataSetChanged();
						}
					});
					deleteItem.setButton2("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					deleteItem.show();

					// Returning true consumes the long press, so the row's ordinary click does not
					// also open the edit screen.
					return true;
				}
			});

			return convertView;
		}

	}

}
