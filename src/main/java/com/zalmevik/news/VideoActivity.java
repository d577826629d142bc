/*
 * Plays the video whose address arrives in the launching intent's videoUrl extra, with standard
 * media controls, and starts playback as soon as the screen is created.
 */
package com.zalmevik.news;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放 "videoUrl" 指定的视频
 */
public class VideoActivity extends A00_MyExitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		VideoView vv = (VideoView) findViewById(R.id.vv);
		vv.setMediaController(new MediaController(this));
		vv.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		vv.start();
	}
}
