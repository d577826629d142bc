/*
 * Walks the video section from home's second button: categories, albums, a video's detail,
 * playback, its comments and sharing. Cached answers are written beforehand under the file name
 * the app derives from each request address. The tests check that this copy shows while a held
 * request waits and that the server's answer later replaces it. Two short tests check the
 * network-error toast when categories or an album cannot be loaded. The list helpers unwrap the
 * header adapter and draw each row to read its texts.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalmevik.news.util.DigestPass;

/** Issue "News jobs" 6: video categories, album, detail, play, comments, share. */
public class VideosTest extends AppTest {

	/**
	 * With the categories request held, the empty cached answer makes the screen toast that there
	 * is no information; after the release, four categories fill the list. Positions passed to
	 * performItemClick count the pull header as 0, so 1 is the first category and 4 the fourth.
	 */
	@Test
	public void categoriesAlbumDetailPlayCommentsAndShare() throws Exception {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		// the server's last answer, kept in the cache and shown while the server is asked again: no categories
		cached(home, "getHiccItems.do?PageSize=10&PageIndex=1", "{\"List\":[]}");
		network("getHiccItems.do", true, false);
		home.findViewById(R.id.btn_index2).performClick();
		A03_HaiXinShiPinActivity categories = next(home, A03_HaiXinShiPinActivity.class);
		assertEquals("暂无信息", ShadowToast.getTextOfLatestToast());
		held.countDown();
		ListView list = (ListView) categories.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && data(list).getCount() == 4);
		List<String> names = Arrays.asList("企业宣传片", "技术讲堂", "员工活动", "专家访谈");
		assertEquals(names, firstTexts(list));
		// Four categories fill less than a page of 10: no "more" row.
		assertEquals(View.GONE, list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
		pull(list);
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		waitUntil(() -> updated.getText().length() > 0);
		assertEquals(names, firstTexts(list)); // a refresh shows page 1 again
		network("getHiccItems.do", false, true); // a refresh that fails ends its spinner
		pull(list);
		waitUntil(() -> categories.getString(R.string.netWorkError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(names, firstTexts(list));

		// Clears earlier toasts so the wait below sees only the empty album's own.
		ShadowToast.reset();
		list.performItemClick(null, 4, 4); // an album with no sub-lists yet
		A03_HaiXinShiPinList empty = next(categories, A03_HaiXinShiPinList.class);
		waitUntil(() -> "暂无信息".equals(ShadowToast.getTextOfLatestToast()));
		// With nothing to show, the album keeps its loading view visible.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.llloading).getVisibility());

		// the album's last answer, one sub-list, shows until the server's two take its place on the UI thread
		cached(home, "getSubVideoList.do?channelId=7001", "{\"SubCata\":[{\"Name\":\"形象篇\",\"VideoList\":[]}]}");
		network("getSubVideoList.do", true, false);
		list.performItemClick(null, 1, 1);
		A03_HaiXinShiPinList album = next(categories, A03_HaiXinShiPinList.class);
		assertEquals("企业宣传片", ((TextView) album.findViewById(R.id.titlename)).getText().toString());
		ListView subLists = (ListView) album.findViewById(R.id.listview);
		// Right after opening, the cached one-entry answer fills the list while the server request
		// is still held.
		assertEquals(1, subLists.getAdapter().getCount());
		held.countDown();
		Thread.sleep(1000);
		// A second after the release the count is still 1: the server's answer is applied only on
		// the UI thread, which the wait below lets run.
		assertEquals(1, subLists.getAdapter().getCount());
		waitUntil(() -> subLists.getAdapter() != null && subLists.getChildCount() == 2);
		View first = subLists.getChildAt(0);
		assertEquals("形象篇", ((TextView) first.findViewById(R.id.textview1)).getText().toString());
		ListView videos = (ListView) first.findViewById(R.id.videolistview);
		assertEquals(2, videos.getAdapter().getCount()); // three videos, two to a row
		// Rows are drawn through getView: row 1 holds the third video alone, row 0 the first two.
		View lastRow = videos.getAdapter().getView(1, null, videos);
		assertEquals(Arrays.asList("形象篇3"), texts(lastRow));
		View firstRow = videos.getAdapter().getView(0, null, videos);
		assertEquals(Arrays.asList("形象篇1", "形象篇2"), texts(firstRow));
		// The detail's document request is held, so the share click below finds no address yet and
		// starts nothing.
		network("getDocumentById.do", true, false);
		firstRow.findViewById(R.id.lin1).performClick();

		A03_ShiPinDetail detail = next(album, A03_ShiPinDetail.class);
		detail.findViewById(R.id.btn2).performClick(); // the video's document, with its address, is not here yet
		assertNull(shadowOf(detail).getNextStartedActivity());
		held.countDown();
		assertEquals("形象篇1", ((TextView) detail.findViewById(R.id.textview1)).getText().toString());
		assertEquals("2013-06-15    浏览量：161次", ((TextView) detail.findViewById(R.id.textview2)).getText().toString());

		// The play dialog's positive button plays the 800 stream and its negative button the 200
		// one.
		detail.findViewById(R.id.videoImage).performClick();
		choose(DialogInterface.BUTTON_POSITIVE);
		VideoActivity player = next(detail, VideoActivity.class);
		assertEquals("http://www.news-portal.example/video/v61_800.mp4", player.getIntent().getStringExtra("videoUrl"));
		detail.findViewById(R.id.videoImage).performClick();
		choose(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://www.news-portal.example/video/v61_200.mp4",
				next(detail, VideoActivity.class).getIntent().getStringExtra("videoUrl"));

		detail.findViewById(R.id.btnPinglun).performClick();
		A01_IndexComment comments = next(detail, A01_IndexComment.class);
		assertEquals("61", comments.getIntent().getStringExtra("id"));
		ListView commentList = (ListView) comments.findViewById(R.id.listview);
		waitUntil(() -> rows(commentList).contains("宣传片拍得很用心。"));

		// The private info field is set once the detail's document has arrived; only then does
		// sharing start the chooser.
		Field info = A03_ShiPinDetail.class.getDeclaredField("info");
		info.setAccessible(true);
		waitUntil(() -> {
			try {
				return info.get(detail) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		detail.findViewById(R.id.btn2).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("形象篇1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.news-portal.example/portal/doc/61.html"));
	}

	@Test
	public void categoriesTheServerCannotGiveShowTheNetworkErrorAndStopLoading() {
		// The failing categories request must end with the network-error toast and the loading
		// view gone.
		network("getHiccItems.do", false, true);
		A03_HaiXinShiPinActivity categories = Robolectric.buildActivity(A03_HaiXinShiPinActivity.class).setup().get();
		waitUntil(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, categories.findViewById(R.id.llloading).getVisibility());
	}

	@Test
	public void anAlbumTheServerCannotGiveShowsTheNetworkError() {
		// An album built straight from an intent with id 9999 fails to load. Unlike the categories
		// screen, its loading view stays visible next to the toast.
		Intent intent = new Intent().putExtra("id", "9999").putExtra("title", "无此分类");
		A03_HaiXinShiPinList album = Robolectric.buildActivity(A03_HaiXinShiPinList.class,
				intent.setClassName("com.zalmevik.news", A03_HaiXinShiPinList.class.getName())).setup().get();
		waitUntil(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, album.findViewById(R.id.llloading).getVisibility());
	}

	/** Writes the copy of the portal's answer to this request that the app keeps in its cache. */
	private static void cached(Context context, String op, String json) throws IOException {
		// The file name is the DigestPass digest of the full request address, kept under
		// app_name/JsonCache in external storage, so the written text is what the app finds for
		// that request.
		String url = context.getString(R.string.serverPath) + op;
		File file = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name)
				+ "/JsonCache/", new DigestPass().getDigestPassWord(url));
		// Creates the folders before the first write into them.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Clicks a button on the latest dialog, then idles the main looper so the activity it starts
	 * has been recorded.
	 */
	private static void choose(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's own adapter, without the pull-to-refresh header and the "more" row. */
	private static ListAdapter data(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The texts of each row the list's adapter draws. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Stops at once while no adapter is set, so waitUntil can poll it; every text of every row
		// is collected in order.
		for (int i = 0; list.getAdapter() != null && i < data(list).getCount(); i++) {
			out.addAll(texts(data(list).getView(i, null, list)));
		}
		return out;
	}

	/** The first text (textview1) of each row. */
	private static List<String> firstTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		// Expects the adapter to be set already; reads each row's textview1 in order.
		for (int i = 0; i < data(list).getCount(); i++) {
			out.add(((TextView) data(list).getView(i, null, list).findViewById(R.id.textview1)).getText().toString());
		}
		return out;
	}
}
