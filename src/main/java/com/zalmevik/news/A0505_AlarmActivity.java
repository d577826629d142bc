/*
 * Shown when an alarm fires: it loads the alarm named by the "receiverCode" intent extra, loops
 * its ringtone and animates an image. onCreate runs initData before initUI and startMusic, because
 * both of those read alarmInfo or isRepeat. A one-off alarm is stored as closed ("0") as soon as
 * it rings. Dismissing the alarm cancels it, and a repeating alarm is scheduled again with its
 * stored time, circle and ID.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.zalmevik.news.tools.AlarmInfo;
import com.zalmevik.news.tools.AlarmService;
import com.zalmevik.news.tools.AlarmTool;
import com.zalmevik.news.tools.MyApplication;
import com.zalmevik.news.util.PreferencesService;

public class A0505_AlarmActivity extends Activity {
	private ImageView img;
	private Button btn;
	private PreferencesService mService;
	private MyApplication mApplication;
	private String pathStr;
	private MediaPlayer mediaPlayer = null;
	private AlarmInfo alarmInfo;
	private int alarmID;
	private AlarmService mAlarmService;
	/**
	 * This collects a day number from 1 to 7 for each '1' in the circle, but only its emptiness is
	 * used.
	 */
	private StringBuilder alarmCiecle = new StringBuilder();
	private boolean isRepeat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_remind);
		mApplication = (MyApplication) getApplicationContext();
		mService = new PreferencesService(this);
		initData();
		initUI();
		startMusic();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取路径
		pathStr = mService.getValueByKey("lspath");
		alarmCiecle.append("");
		// 获取ID
		alarmID = this.getIntent().getIntExtra("receiverCode", -1);
		mAlarmService = new AlarmService(this);
		// 通过ID获取该闹钟的信息
		this.alarmInfo = mAlarmService.find(String.valueOf(alarmID));
		// For example, circle "1010000" appends "1,3,", which makes isRepeat true. Circle
		// "0000000" leaves the builder empty, so the alarm is marked "0" and updated in storage.
		char[] ss = alarmInfo.getAlarmCircle().toCharArray();
		for (int i = 0; i < ss.length; i++) {
			if (ss[i] == '1') {
				alarmCiecle.append(i+1).append(',');
			}
		}
		if (alarmCiecle.toString().equals("")) {
			// 说明不重复
			isRepeat=false;
			// 修改为不开启
			alarmInfo.setIsOpen("0");
			mAlarmService.update(alarmInfo);
		}else{
			isRepeat=true;
		}

	}

	private void startMusic() {
		// 通过info的ls音乐去获取路径，播放音乐
		if (alarmInfo.getLs().equals("0")) {
			// Ringtone "0" plays raw resource happy and "1" plays qiuai. Any other value plays
			// nothing and leaves mediaPlayer null, which the null checks elsewhere allow for.
			this.playMusic("android.resource://" + getPackageName()+ "/"+R.raw.happy);
		} else if (alarmInfo.getLs().equals("1")) {
			this.playMusic("android.resource://" + getPackageName() + "/" + R.raw.qiuai);
		}
	}

	private void initUI() {
		img = (ImageView) findViewById(R.id.alarm_img);
		// 实例化动画对象
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.alarm_dd);
		// 给图片空间加载动画
		img.setAnimation(animation);
		btn = (Button) findViewById(R.id.cancle_alarm);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches stop the current alarm and the sound. Only the repeating branch
				// arms the alarm again, reusing the stored time, circle and numeric ID.
				if (!isRepeat) {
					// 非重复队列
					AlarmTool.stopAlarm(mApplication.getContext(), alarmID);
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
					}
				} else {
					// 重复队列
					AlarmTool.stopAlarm(mApplication.getContext(), alarmID);
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
					}
					AlarmTool.startAlarm(mApplication.getContext(),
							alarmInfo.getAlarmTime(), alarmInfo
									.getAlarmCircle(), Integer
									.valueOf(alarmInfo.getID()));
				}
				finish();

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen silences the ringtone, while the player itself is released only in
		// onDestroy.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	// 播放音乐的方法
	private void playMusic(String path) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse(path));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setVolume(1.0f, 1.0f);
			// Restarting on completion loops the ringtone until the button, onPause or onDestroy
			// stops it. If setup throws, the exception is printed and no sound plays.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
