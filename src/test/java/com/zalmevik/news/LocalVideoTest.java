/*
 * Checks the video screen reached from home's More screen: it lists the files in a fixed folder,
 * plays one through a VIEW intent, and deletes one after a confirm dialog. Given a videourl extra,
 * it downloads into that folder. The tests compare the file and the progress bar with the bytes
 * the server sends, hold the request so the screen is left mid-download, or ask for a path the
 * server lacks. Files the tests create are deleted in finally blocks, so each test starts with a
 * clean folder.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Local videos, from home's fourth button, More, its sixth row; and the download it does when given a URL. */
public class LocalVideoTest extends AppTest {
	/** The screen's folder (a fixed path in the app). */
	private static final File FOLDER = new File("/sdcard/PalmitHisense/video/");
	/**
	 * The last path segment of this URL becomes the downloaded file's name.
	 */
	private static final String VIDEO = "http://www.news-portal.example/video/v61_800.mp4";

	@Test
	public void listsPlaysAndDeletesTheVideosInItsFolder() throws Exception {
		// Each file holds its own name as content; only the names matter to the list.
		File kept = video("more2-kept.mp4");
		File gone = video("more2-gone.mp4");
		try {
			A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
			home.findViewById(R.id.btn_index4).performClick();
			A05_MoreActivity more = next(home, A05_MoreActivity.class);
			more.findViewById(R.id.more_linear6).performClick();
			A0505_VideoActivity videos = next(more, A0505_VideoActivity.class);
			// Without a videourl extra, the download layer stays hidden.
			assertEquals(View.GONE, videos.findViewById(R.id.pro_ll).getVisibility());
			ListView list = (ListView) videos.findViewById(R.id.file_list);
			assertTrue(names(list).contains("more2-kept.mp4"));
			assertTrue(names(list).contains("more2-gone.mp4"));

			int at = names(list).indexOf("more2-kept.mp4");
			// The row view is built from the adapter and passed on, as a real tap would pass it.
			list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
			Intent play = shadowOf(videos).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(Uri.parse("file:///sdcard/PalmitHisense/video/more2-kept.mp4"), play.getData());
			assertEquals("video/mp4", play.getType());

			AlertDialog confirm = longPress(list, names(list).indexOf("more2-gone.mp4"));
			assertEquals("确定要删除此视频？", shadowOf(confirm).getMessage().toString());
			// Cancel leaves the file in place.
			confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertTrue(gone.exists());
			// The index is looked up again before the second long press.
			longPress(list, names(list).indexOf("more2-gone.mp4")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(gone.exists());
			assertFalse(names(list).contains("more2-gone.mp4"));
			assertTrue(names(list).contains("more2-kept.mp4"));
		} finally {
			kept.delete();
			gone.delete();
		}
	}

	@Test
	public void givenAUrlItDownloadsTheWholeFileWithProgressIntoItsFolder() throws Exception {
		// Deleted first, so a file left from an earlier run cannot pass the checks.
		File file = new File(FOLDER, "v61_800.mp4");
		file.delete();
		try {
			final A0505_VideoActivity videos = open(VIDEO);
			final ProgressBar bar = (ProgressBar) videos.findViewById(R.id.downloadbar);
			waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

			// Fetched again straight from the server; the file, the bar's max and the bar's
			// progress must all match its length and bytes.
			byte[] served = served(VIDEO);
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
			assertEquals(served.length, bar.getMax());
			assertEquals(served.length, bar.getProgress());
			assertEquals("100%", ((TextView) videos.findViewById(R.id.result)).getText().toString());
			assertEquals(View.GONE, videos.findViewById(R.id.pro_ll).getVisibility());
			assertTrue(names((ListView) videos.findViewById(R.id.file_list)).contains("v61_800.mp4"));
			videos.findViewById(R.id.btn_videos).performClick(); // done: back leaves without asking
			assertTrue(videos.isFinishing());
		} finally {
			file.delete();
		}
	}

	@Test
	public void leavingDuringTheDownloadCancelsItAndLandsNoFile() {
		final File file = new File(FOLDER, "v61_800.mp4");
		file.delete();
		try {
			// The video request is held, so the download is still pending when back is pressed.
			network("v61_800.mp4", true, false);
			final A0505_VideoActivity videos = open(VIDEO);
			videos.findViewById(R.id.btn_videos).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("视频正在下载，退出将取消下载，是否退出？", shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(videos.isFinishing());
			// Released only after the screen is finishing, so the download gets under way after
			// the user has left.
			held.countDown();
			// the download gets under way, then stops and takes its file away
			final ProgressBar bar = (ProgressBar) videos.findViewById(R.id.downloadbar);
			waitUntil(() -> bar.getProgress() > 0 && !file.exists());
		} finally {
			file.delete();
		}
	}

	@Test
	public void aVideoTheServerLacksShowsAnErrorAndLandsNoFile() {
		final A0505_VideoActivity videos = open("http://www.news-portal.example/video/none_800.mp4");
		waitUntil(() -> "错误".equals(ShadowToast.getTextOfLatestToast()));
		// No file lands under the missing name, and the list does not show it.
		assertFalse(new File(FOLDER, "none_800.mp4").exists());
		assertFalse(names((ListView) videos.findViewById(R.id.file_list)).contains("none_800.mp4"));
	}

	/** The screen started with a "videourl" extra (nothing in the app starts it so). */
	private static A0505_VideoActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), A0505_VideoActivity.class);
		return Robolectric.buildActivity(A0505_VideoActivity.class, intent.putExtra("videourl", url)).setup().get();
	}

	private static File video(String name) throws Exception {
		File file = new File(FOLDER, name);
		FOLDER.mkdirs();
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file;
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a map whose videoName entry is the name shown.
			out.add(((Map<String, String>) adapter.getItem(i)).get("videoName"));
		}
		return out;
	}

	private static AlertDialog longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The long-click listener is called directly, and the dialog it showed is then fetched.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static byte[] served(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
