/*
 * Runs the app's start as the launcher does. The loading screen finishes and opens home, whose
 * private headline list is read by reflection once filled. The home screen's texts and headlines
 * are printed, and its decor view is drawn to target/home.png. Two further tests check that a held
 * update check does not open home a second time, and that with no network the settings button
 * waits for the user's return before going on.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zalmevik.news.pojo.Index_info;

/**
 * The app's start, as the README's start command runs it: the launcher, then the home screen filled
 * from the stub server; prints what the screen shows and writes it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	/**
	 * Home is taken from the loading screen's started intent. The wait ends once the list field is
	 * set and one further pass has let the screen fill. The bitmap is sized from the laid-out
	 * decor view, and draw() paints into it under the class's NATIVE graphics mode.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void launcherEndsOnHomeWithTheHeadlines() throws Exception {
		final A01_LoadingActivity loading = Robolectric.buildActivity(A01_LoadingActivity.class).setup().get();
		waitUntil(() -> loading.isFinishing());
		final A01_IndexActivity home = next(loading, A01_IndexActivity.class);
		final Field listField = A01_IndexActivity.class.getDeclaredField("list");
		listField.setAccessible(true);
		waitUntil(() -> {
			try {
				return listField.get(home) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		waitUntil(() -> true);

		List<String> headlines = new ArrayList<String>();
		for (Index_info info : (List<Index_info>) listField.get(home)) {
			headlines.add(info.getTitle());
		}
		View root = home.getWindow().getDecorView();
		System.out.println("Home screen: " + texts(root));
		System.out.println("Headlines: " + headlines);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist there.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		assertEquals(5, headlines.size());
		assertEquals("新港码头今日启用", headlines.get(0));
	}

	/**
	 * The update check is held, yet loading still finishes after its own delay and starts home.
	 * After the held answer is released and processed, no second start may follow.
	 */
	@Test
	public void aSlowUpdateCheckOpensTheHomeScreenOnce() throws Exception {
		network("android.txt", true, false);
		final A01_LoadingActivity loading = Robolectric.buildActivity(A01_LoadingActivity.class).setup().get();
		waitUntil(() -> loading.isFinishing()); // two seconds on, without the check's answer
		assertEquals(A01_IndexActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		held.countDown();
		Thread.sleep(1000);
		waitUntil(() -> true);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	/**
	 * With no active network, the loading screen asks, and its positive button opens the wireless
	 * settings. The same dialog stays the latest, so no second ask appears while the user is away.
	 * When the settings result comes back, even as RESULT_CANCELED, the screen checks again, finds
	 * the network, finishes and starts home.
	 */
	@Test
	public void withoutNetworkTheSettingsButtonWaitsForTheUsersReturn() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the settings visit.
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final A01_LoadingActivity loading = Robolectric.buildActivity(A01_LoadingActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(loading).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog()); // not asked again while in the settings

		shadowOf(connectivity).setActiveNetworkInfo(net); // the user turned the network on
		shadowOf(loading).receiveResult(settings, Activity.RESULT_CANCELED, null);
		waitUntil(() -> loading.isFinishing());
		assertEquals(A01_IndexActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}
}
