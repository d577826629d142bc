/*
 * Checks the article flow under Robolectric. Touch events on the home carousel open an article,
 * which leads to its comment list and the comment editor, and a confirmed back key closes every
 * screen. Further tests cover the error and cache paths: a retry after a failed headline load,
 * comments shown from the last answer while a held request waits, the editor's length and
 * blank-text rules, and an article id the server lacks. Headlines are opened by swiping the
 * flipper and tapping it. The list helpers unwrap the HeaderViewListAdapter and draw each row
 * through getView to read its texts.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zalmevik.news.util.JsonUtil;

/** Issue 6, jobs 1-4: home, article, comments, writing a comment; and the rules they rest on (issue 5). */
public class NewsTest extends AppTest {

	/**
	 * One swipe lands on the second headline, id 2. A back key on home only asks for confirmation.
	 * After the positive button, the article opened earlier finishes along with home.
	 */
	@Test
	public void homeHeadlineOpensItsArticleAndAConfirmedBackClosesEveryScreen() {
		A01_IndexActivity home = home();
		A01_IndexDetail article = openHeadline(home, 1);
		assertEquals("2", article.getIntent().getStringExtra("id"));

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(confirm).getMessage());
		assertFalse(home.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> article.isFinishing());
		assertTrue(home.isFinishing());
	}

	/**
	 * The drag moves 3 px per event: 80 moves from 297 down to 60, 240 px in all, then a release.
	 * It must turn the carousel just as a quick swipe does, so a tap with no further swipes opens
	 * id 2.
	 */
	@Test
	public void aSlowDragOnTheHomeCarouselTurnsToTheNextHeadline() {
		A01_IndexActivity home = home();
		waitUntil(() -> ReflectionHelpers.getField(home, "list") != null);
		// One more pass so the message that fills the carousel has run before the drag starts.
		waitUntil(() -> true);
		View flipper = home.findViewById(R.id.flipper);
		touch(flipper, MotionEvent.ACTION_DOWN, 300, 50);
		for (int x = 297; x >= 60; x -= 3) {
			touch(flipper, MotionEvent.ACTION_MOVE, x, 50);
		}
		touch(flipper, MotionEvent.ACTION_UP, 60, 50);
		assertEquals("2", openHeadline(home, 0).getIntent().getStringExtra("id"));
	}

	/**
	 * The first visit downloads the article's picture; the second visit to the same headline must
	 * show it from its cache file. Sharing builds a chooser around a send intent whose text joins
	 * the title, summary and page address with CRLF, and whose stream is the cached picture file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void articleShowsItsFieldsAndPictureAndSharesThem() {
		A01_IndexActivity home = home();
		ImageView downloaded = (ImageView) openHeadline(home, 0).findViewById(R.id.linear_image);
		waitUntil(() -> downloaded.getDrawable() != null);
		A01_IndexDetail article = openHeadline(home, 0); // again: the picture now comes from its cache file
		ImageView picture = (ImageView) article.findViewById(R.id.linear_image);
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals(View.VISIBLE, article.findViewById(R.id.llbg).getVisibility());
		assertEquals("新港码头今日启用", text(article, R.id.linear_title));
		assertEquals("发布时间：2013-06-20        浏览量：300次", text(article, R.id.linear_time));
		assertEquals("        今天上午，新港码头正式启用。\r\n首批三艘货轮顺利靠港，装卸作业有序进行。",
				text(article, R.id.linear_content));
		assertEquals("12评论", text(article, R.id.btnPinglun));

		article.findViewById(R.id.btn2).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("新港码头今日启用\r\n新码头投入使用，首批货轮靠港。\r\nhttp://www.news-portal.example/portal/doc/1.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// the picture the article showed, from its cache file
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	/**
	 * Comments come newest first, 10 to a page. The load-more answer arrives on a worker thread,
	 * so a second later the rows must still be the first 10; the footer layout goes away only once
	 * the UI thread takes the page. The joined list must end with comment 1 and hold no
	 * duplicates. A refresh behaves the same way: unchanged after the sleep, then back to page 1
	 * with the more button visible.
	 */
	@Test
	public void commentsPageOnWithMoreAndRefreshBackToTheFirstPage() throws Exception {
		A01_IndexComment comments = openComments(openHeadline(home(), 0));
		waitUntil(() -> comments(comments).size() == 10);
		assertEquals("第12条评论：新码头很漂亮！", comments(comments).get(0));
		assertEquals(View.VISIBLE, footer(comments).findViewById(R.id.myButtonBPLLO).getVisibility());

		footer(comments).findViewById(R.id.myButtonBPLLO).performClick();
		// a page comes back on a worker thread; the rows change only when the UI thread takes it
		Thread.sleep(1000);
		assertEquals(10, comments(comments).size());
		// the last page came: no more "more"
		waitUntil(() -> footer(comments).findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.GONE);
		List<String> all = comments(comments);
		assertTrue(all.size() > 10);
		assertEquals("第1条评论：新码头很漂亮！", all.get(all.size() - 1));
		// Equal sizes for the list and its set mean no comment appeared twice when the pages were
		// joined.
		assertEquals(all.size(), new HashSet<String>(all).size());

		pull((ListView) comments.findViewById(R.id.listview));
		Thread.sleep(1000);
		// The refreshed page has not been applied yet, so the full joined list is still shown.
		assertEquals(all, comments(comments));
		waitUntil(() -> footer(comments).findViewById(R.id.myButtonBPLLO).getVisibility() == View.VISIBLE);
		assertEquals(10, comments(comments).size());
		assertEquals("第12条评论：新码头很漂亮！", comments(comments).get(0));
	}

	/**
	 * The nanoTime suffix keeps the text apart from comments left by earlier runs. Finding it
	 * first in the list therefore shows this run's comment was sent. Sending finishes the editor
	 * with a success toast.
	 */
	@Test
	public void aWrittenCommentIsSentAndShowsInTheCommentList() {
		A01_IndexDetail article = openHeadline(home(), 1);
		article.findViewById(R.id.btn1).performClick();
		A01_IndexNewComment write = next(article, A01_IndexNewComment.class);
		String mine = "运动会加油" + System.nanoTime() % 100000;
		((EditText) write.findViewById(R.id.editText1)).setText(mine);
		write.findViewById(R.id.shareBtn).performClick();
		waitUntil(() -> write.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		A01_IndexComment comments = openComments(article);
		waitUntil(() -> !comments(comments).isEmpty() && comments(comments).get(0).equals(mine));
	}

	// ---- the rules and error paths these rest on ----

	@Test
	public void homeWithoutTheServerOffersARetryThatLoadsTheHeadlines() {
		// Headline-list requests fail, so home shows its refresh_lay retry and the network-error
		// toast. After the proxy is back to DIRECT, a tap on retry hides it and loads the
		// headlines, the first being id 1.
		network("getDocumentListByChannelId.do", false, true);
		A01_IndexActivity home = home();
		View retry = home.findViewById(R.id.refresh_lay);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.netWorkError), ShadowToast.getTextOfLatestToast());

		ProxySelector.setDefault(DIRECT);
		retry.performClick();
		waitUntil(() -> retry.getVisibility() == View.GONE);
		assertEquals("1", openHeadline(home, 0).getIntent().getStringExtra("id"));
	}

	/**
	 * The first opening loads the comments. A new comment is then posted straight to review.do,
	 * its text URL-encoded as UTF-8. With the comment request held, the second screen must at once
	 * show the same rows as the first. After the release, the new comment must come on top and the
	 * old first row second.
	 */
	@Test
	public void commentsShowTheirCachedCopyUntilTheServerAnswers() throws Exception {
		A01_IndexDetail article = openHeadline(home(), 1);
		A01_IndexComment first = openComments(article);
		waitUntil(() -> !comments(first).isEmpty());
		List<String> cached = comments(first);
		String later = "后来的评论" + System.nanoTime() % 100000;
		new JsonUtil().getServerPostResult(article.getString(R.string.serverPath) + "review.do?InfoId=2&ReviewContent="
				+ URLEncoder.encode(later, "UTF-8"), null);

		network("getReviewListByDocid.do", true, false);
		A01_IndexComment again = openComments(article);
		assertEquals(cached, comments(again));
		held.countDown();
		waitUntil(() -> comments(again).get(0).equals(later));
		assertEquals(cached.get(0), comments(again).get(1));
	}

	/**
	 * Empty text and 41 characters are each turned away with a toast before sending; exactly 40 is
	 * sent and accepted.
	 */
	@Test
	public void newCommentRefusesEmptyAndTooLongTextsAndReportsTheServersRefusal() {
		A01_IndexNewComment write = writeComment("4");
		EditText edit = (EditText) write.findViewById(R.id.editText1);
		write.findViewById(R.id.shareBtn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		edit.setText(repeat("长", 41));
		write.findViewById(R.id.shareBtn).performClick();
		assertEquals("您输入的内容长度不能超过40个字", ShadowToast.getTextOfLatestToast());
		// No dialog has been shown at all, so neither refused text started a send.
		assertNull(ShadowDialog.getLatestDialog());
		edit.setText(repeat("长", 40));
		write.findViewById(R.id.shareBtn).performClick();
		waitUntil(() -> write.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// a blank text passes the screen's checks; the server refuses it
		A01_IndexNewComment blank = writeComment("4");
		((EditText) blank.findViewById(R.id.editText1)).setText("   ");
		blank.findViewById(R.id.shareBtn).performClick();
		waitUntil(() -> blank.isFinishing());
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anArticleTheServerLacksShowsTheErrorPage() {
		// For id 9999 the content and loading views are hidden and the scroll view is shown. The
		// error WebView's last load must be the request address itself.
		A01_IndexDetail article = Robolectric.buildActivity(A01_IndexDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), A01_IndexDetail.class).putExtra("id", "9999")).setup().get();
		waitUntil(() -> article.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, article.findViewById(R.id.llbg).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.llloading).getVisibility());
		String page = shadowOf((WebView) article.findViewById(R.id.error_view)).getLastLoadedUrl();
		assertEquals(article.getString(R.string.serverPath) + "getDocumentById.do?InfoId=9999", page);
	}

	// ---- helpers ----

	private static A01_IndexActivity home() {
		// A new home screen on each call, taken through setup()'s full create-start-resume
		// sequence.
		return Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
	}

	/** Waits for the headlines, swipes {@code swipes} times to the next one and taps the one shown. */
	private static A01_IndexDetail openHeadline(A01_IndexActivity home, int swipes) {
		// The headline list is a private field, read by reflection until the answer has set it.
		waitUntil(() -> ReflectionHelpers.getField(home, "list") != null);
		waitUntil(() -> true); // the message that fills the carousel
		View flipper = home.findViewById(R.id.flipper);
		// Each swipe is a 200 px leftward drag from x 300 to 100, followed by a looper pass so the
		// flip is done before the next swipe.
		for (int i = 0; i < swipes; i++) {
			touch(flipper, MotionEvent.ACTION_DOWN, 300, 50);
			touch(flipper, MotionEvent.ACTION_MOVE, 100, 50);
			touch(flipper, MotionEvent.ACTION_UP, 100, 50);
			waitUntil(() -> true);
		}
		// A down and an up at the same point form a tap, which opens the headline currently shown.
		touch(flipper, MotionEvent.ACTION_DOWN, 150, 50);
		touch(flipper, MotionEvent.ACTION_UP, 150, 50);
		return next(home, A01_IndexDetail.class);
	}

	private static A01_IndexComment openComments(A01_IndexDetail article) {
		article.findViewById(R.id.btnPinglun).performClick();
		return next(article, A01_IndexComment.class);
	}

	/**
	 * Builds the editor directly with an article id, without going through home and the article.
	 */
	private static A01_IndexNewComment writeComment(String id) {
		return Robolectric.buildActivity(A01_IndexNewComment.class,
				new Intent(RuntimeEnvironment.getApplication(), A01_IndexNewComment.class).putExtra("id", id)).setup().get();
	}

	/** The comment texts the list shows, top to bottom. */
	private static List<String> comments(A01_IndexComment screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		List<String> out = new ArrayList<String>();
		// Returns an empty list while no adapter is set, so waits can poll it before the first
		// page arrives.
		if (list.getAdapter() != null) {
			ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.textview2)).getText().toString());
			}
		}
		return out;
	}

	/** The list's last row, the "more" footer. */
	private static View footer(A01_IndexComment screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// HeaderViewListAdapter places footers after the wrapped rows, so the last position of the
		// outer adapter is the footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0 and no meta state is set; only the action and the
		// position vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(A01_IndexDetail screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String repeat(String s, int n) {
		// Joins n copies of s, e.g. 41 characters for the too-long case.
		return String.join("", Collections.nCopies(n, s));
	}
}
