/*
 * Edits one existing alarm. Its time, repeat days and ring choice arrive as string extras from the
 * list screen and are shown in a time picker, seven weekday checkboxes and two radio buttons. As
 * the user edits, the picker and checkboxes update the alarmTime and circles fields, and the save
 * reads those fields rather than the widgets. The ring choice is the exception: it is read from
 * the radio button at save time. Back and cancel close the screen without saving.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalmevik.news.tools.AlarmInfo;
import com.zalmevik.news.tools.AlarmService;
import com.zalmevik.news.tools.AlarmTool;

public class A0505_UpdateActivity extends Activity
{

	private Button back, update, cancle;
	private CheckBox mon_check, tue_check, wed_check, thur_check, fri_check, sat_check, sun_check;
	private TimePicker picker;
	private String alarmTime, alarmCircle, isOpen;
	private String alarmID;
	/**
	 * A new char array made from the repeat circle, one '0' or '1' per weekday. Index 0 is Monday
	 * and 6 is Sunday, matching the checkboxes in initCheck, and the array is turned back into a
	 * string when saving.
	 */
	private char[] circles;
	private AlarmService mAlarmService;

	private RadioGroup ls_rg;
	private Button select_ls;
	private TextView ls_text;
	private RadioButton boy, girl;
	private String ls = "";
	private String strRingPath;
	private int REQUEST_CODE_CHOOSE_RING = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_update);
		initData();
		initUI();
	}

	private void initData()
	{
		mAlarmService = new AlarmService(this);

		alarmID = getIntent().getStringExtra("alarmID");
		alarmTime = getIntent().getStringExtra("alarmTime");
		alarmCircle = getIntent().getStringExtra("alarmCircle");
		isOpen = getIntent().getStringExtra("isOpen");
		// initData runs before initUI because the picker and checkboxes read alarmTime and
		// circles. initCheck reads indexes 0 to 6, so the circle is expected to hold seven
		// characters.
		circles = alarmCircle.toCharArray();
	}

	private void initUI()
	{

		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);

		ls = getIntent().getStringExtra("ls");

		Log.v("test", "更新界面ls：" + ls);

		// An ls of "0" selects the first radio button and anything else selects the second. On
		// save the choice is written back as "0" or "1", so any other value becomes "1".
		if (ls.equals("0"))
		{
			boy.setChecked(true);
		} else
		{
			girl.setChecked(true);
		}

		back = (Button) findViewById(R.id.btn_Return);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		picker = (TimePicker) findViewById(R.id.update_time);
		picker.setIs24HourView(true);
		// The hour is read from the first two characters of the stored time and the minute from
		// indexes 5 and 6. The value saved later is built by AlarmTool.formatTime in the listener
		// below, so both must keep the same layout.
		picker.setCurrentHour(Integer.valueOf(alarmTime.substring(0, 2)));
		picker.setCurrentMinute(Integer.valueOf(alarmTime.substring(5, 7)));
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				alarmTime = AlarmTool.formatTime(hourOfDay, minute);
			}
		});

		update = (Button) findViewById(R.id.update_add);
		update.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// isOpen is passed back unchanged, and the ID from the extras picks which record
				// is replaced. A0505_MainActivity reloads its list in onResume after this screen
				// finishes.
				mAlarmService.update(new AlarmInfo(alarmID, alarmTime, String.valueOf(circles), isOpen, boy.isChecked() ? "0" : "1"));
				finish();

			}
		});

		cancle = (Button) findViewById(R.id.update_cancle);
		cancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		initCheck();

	}

	private void initCheck()
	{

		mon_check = (CheckBox) findViewById(R.id.mon_check);
		// Each box is checked from the stored circle before its listener is attached, so the
		// initial check does not go through the listener. After that, every toggle writes '1' or
		// '0' into that day's slot.
		if (circles[0] == '1')
		{
			mon_check.setChecked(true);
		}
		mon_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[0] = '1';
				} else
				{
					circles[0] = '0';
				}
			}
		});

		tue_check = (CheckBox) findViewById(R.id.tues_check);
		if (circles[1] == '1')
		{
			tue_check.setChecked(true);
		}
		tue_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[1] = '1';
				} else
				{
					circles[1] = '0';
				}
			}
		});

		wed_check = (CheckBox) findViewById(R.id.wed_check);
		if (circles[2] == '1')
		{
			wed_check.setChecked(true);
		}
		wed_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[2] = '1';
				} else
				{
					circles[2] = '0';
				}
			}
		});

		thur_check = (CheckBox) findViewById(R.id.thur_check);
		if (circles[3] == '1')
		{
			thur_check.setChecked(true);
		}
		thur_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[3] = '1';
				} else
				{
					circles[3] = '0';
				}
			}
		});

		fri_check = (CheckBox) findViewById(R.id.fri_check);
		if (circles[4] == '1')
		{
			fri_check.setChecked(true);
		}
		fri_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[4] = '1';
				} else
				{
					circles[4] = '0';
				}
			}
		});

		sat_check = (CheckBox) findViewById(R.id.sat_check);
		if (circles[5] == '1')
		{
			sat_check.setChecked(true);
		}
		sat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[5] = '1';
				} else
				{
					circles[5] = '0';
				}
			}
		});

		sun_check = (CheckBox) findViewById(R.id.sun_check);
		if (circles[6] == '1')
		{
			sun_check.setChecked(true);
		}
		sun_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					circles[6] = '1';
				} else
				{
					circles[6] = '0';
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CHOOSE_RING && resultCode == RESULT_OK)
		{
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			strRingPath = cursor.getString(1);
			cursor.close();
			ls_text.setText(strRingPath);
		}
	}

}
