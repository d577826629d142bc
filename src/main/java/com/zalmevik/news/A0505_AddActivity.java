/*
 * Provides the form for creating an alarm: a time from a 24-hour picker, a ringtone from a radio
 * group, and weekday repeats from seven check boxes. Each widget's listener keeps one field
 * current: timeStr, ls or a slot of alarmCircles. Pressing add turns those fields into an
 * AlarmInfo, hands it to AlarmService.save and closes the screen, but only once a ringtone has
 * been picked. Back and cancel close the screen without saving.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalmevik.news.tools.AlarmInfo;
import com.zalmevik.news.tools.AlarmService;
import com.zalmevik.news.tools.AlarmTool;

public class A0505_AddActivity extends Activity implements View.OnClickListener{
	private RadioButton boy,girl;
	private RadioGroup ls_rg;
	private Button back,add,cancle;
	private TimePicker picker;
	private CheckBox mon_check,tue_check,wed_check,thur_check,fri_check,sat_check,sun_check;
	private AlarmService mAlarmService;
	/**
	 * onTimeChanged fires only when the user moves the picker, so this default must match the
	 * 12:00 that initUI sets on the picker.
	 */
	private String timeStr="12 : 00";
	/**
	 * This stays empty until a radio button is checked; the boy button sets "0" and any other
	 * selection sets "1".
	 */
	private String ls="";
	private String alarmCircle;
	/**
	 * There is one char per weekday, from index 0 for Monday to index 6 for Sunday, and '1' means
	 * the alarm repeats that day. For example, checking Monday and Friday gives "1000100".
	 */
	private char[] alarmCircles={'0','0','0','0','0','0','0'};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_add);
		mAlarmService=new AlarmService(this);
		initUI();
	}
	private void initUI(){
		boy=(RadioButton) findViewById(R.id.boy);
		girl=(RadioButton) findViewById(R.id.girl);
		ls_rg=(RadioGroup) findViewById(R.id.ls_rg);
		ls_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio group allows only one checked button, so looking at boy alone is
				// enough to decide between the two values.
				if(boy.isChecked()){
					ls="0";
				}else{
					ls="1";
				}
				
			}
		});
		back=(Button) findViewById(R.id.add_btn_Return);
		back.setOnClickListener(this);
		
		picker=(TimePicker) findViewById(R.id.time);
		picker.setIs24HourView(true);
		// These calls set the picker to 12:00 so that it agrees with the initial timeStr.
		picker.setCurrentHour(12);
		picker.setCurrentMinute(0);
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeStr=AlarmTool.formatTime(hourOfDay, minute);
			}
		});
		
		add=(Button) findViewById(R.id.add_btn1);
		add.setOnClickListener(this);
		cancle=(Button) findViewById(R.id.cancle_btn1);
		cancle.setOnClickListener(this);
		
		// Each of the seven listeners below differs only in the array index it writes to.
		mon_check=(CheckBox) findViewById(R.id.mon_check);
		mon_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[0]='1';
				}else{
					alarmCircles[0]='0';
				}
				
			}
		});
		tue_check=(CheckBox) findViewById(R.id.tues_check);
		tue_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[1]='1';
				}else{
					alarmCircles[1]='0';
				}
			}
		});
		
		wed_check=(CheckBox) findViewById(R.id.wed_check);
		wed_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[2]='1';
				}else{
					alarmCircles[2]='0';
				}
			}
		});
		
		thur_check=(CheckBox) findViewById(R.id.thur_check);
		thur_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[3]='1';
				}else{
					alarmCircles[3]='0';
				}
			}
		});
		
		fri_check=(CheckBox) findViewById(R.id.fri_check);
		fri_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[4]='1';
				}else{
					alarmCircles[4]='0';
				}
			}
		});
		
		sat_check=(CheckBox) findViewById(R.id.sat_check);
		sat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[5]='1';
				}else{
					alarmCircles[5]='0';
				}
			}
		});
		
		sun_check=(CheckBox) findViewById(R.id.sun_check);
		sun_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alarmCircles[6]='1';
				}else{
					alarmCircles[6]='0';
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn_Return:
			finish();
			break;
		case R.id.cancle_btn1:
			finish();
			break;
		case R.id.add_btn1:
			// This copies the seven chars into a string; for example, checking only Saturday and
			// Sunday gives "0000011".
			alarmCircle=String.valueOf(alarmCircles);
			// While no ringtone has been chosen, the toast appears and the screen stays open so
			// the user can pick one.
			if(ls==""){
				Toast.makeText(getApplicationContext(), "请选择铃声", 2000).show();
			}else{
				mAlarmService.save(new AlarmInfo(null, timeStr, alarmCircle, "0", ls));
				finish();
			}
			break;
		default:
			break;
		}
		
	}
}
