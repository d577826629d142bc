/*
 * Drives the Sina weibo screens under Robolectric and checks what they show, reading list rows
 * through the rows, texts and text helpers. Each test starts at openSinaTab, which taps home's
 * third button and waits for llbg to show. From there it moves to the next screen with AppTest's
 * next, polls with waitUntil, and pages with more, which taps the footer button until the button
 * returns or the footer layout hides. Comments and reposts carry System.nanoTime in their text, so
 * each run can find its own row among what the server already holds.
 */
package com.zalmevik.weibo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zalmevik.news.A01_IndexActivity;
import com.zalmevik.news.AppTest;
import com.zalmevik.news.R;
import com.zalmevik.news.util.PreferencesService;

/** The Sina jobs of the weibo screens, from home's third button, against the stub server. */
public class SinaTest extends AppTest {

	/**
	 * POST_25 is the post that the comment, repost and share tests open; POST_01 must be the last
	 * row once every page is loaded.
	 */
	private static final String POST_25 = "【门户微博 25】新码头投入使用，首批货轮靠港。";
	private static final String POST_01 = "【门户微博 01】来自十二个部门的选手参加比赛。";

	@Test
	public void sinaTabSignsInAndShowsTheAccountItsTimelineAndWhereItLeads() {
		final SinaWeibo sina = openSinaTab();
		// A non-empty saved token shows that the sign-in ran before the tab loaded.
		assertFalse(new PreferencesService(sina).getPreferences().get("token").isEmpty());
		ListView list = (ListView) sina.findViewById(R.id.listview);
		// The account header is a header row of the list, so text(list, id) finds its fields by
		// searching the whole list.
		assertEquals("newsportal", text(list, R.id.textView_name));
		assertEquals("25", text(list, R.id.textView_friends_count));
		assertEquals("40", text(list, R.id.textView_followers_count));
		// rows leaves out head and foot, so 10 counts the first page alone.
		assertEquals(10, rows(list).size());

		// more, page by page, until the footer goes: every post of the account, oldest last
		while (list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.VISIBLE) {
			more(list);
		}
		List<View> all = rows(list);
		// The header's status count must equal the rows loaded, so no page was skipped or doubled
		// on the way.
		assertEquals(text(list, R.id.textView_statues_count), "" + all.size());
		assertTrue(all.size() >= 25);
		// Rows run newest first, so the last row after paging is the oldest post.
		assertEquals(POST_01, text(all.get(all.size() - 1), R.id.textView_content));
		assertEquals("来自新闻客户端", text(all.get(all.size() - 1), R.id.textView_source));
		// Pulling down reloads from the first page and drops the extra pages, leaving 10 rows
		// again.
		pullDown(list);
		assertEquals(10, rows(list).size());

		// a1 in the header opens the profile screen.
		list.findViewById(R.id.a1).performClick();
		SinaUserInfo profile = next(sina, SinaUserInfo.class);
		List<String> shown = texts(profile.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("新闻门户官方微博") && shown.contains("山东 青岛"));
		// The expected date is formatted in the default time zone, as the screen formats it,
		// rather than written out as a fixed string.
		assertTrue(shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(
				Date.from(OffsetDateTime.parse("2013-06-01T08:00:00+08:00").toInstant()))));

		// btn_weibo starts the Tencent screen and passes this account's name as the name extra.
		sina.findViewById(R.id.btn_weibo).performClick();
		Intent qq = shadowOf(sina).getNextStartedActivity();
		assertEquals(QQWeibo.class.getName(), qq.getComponent().getClassName());
		assertEquals("newsportal", qq.getStringExtra("name"));
	}

	@Test
	public void aPostShowsItsTextOriginalAndCommentsAndTakesACommentAndARepost() {
		SinaWeibo sina = openSinaTab();
		// openPost pages on until this repost is among the rows, then waits for its comments.
		SinaItemInfo repost = openPost(sina, "转发：码头的照片拍得真好 //@friend_01");
		List<String> shown = texts(repost.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("newsportal", "转发：码头的照片拍得真好 //@friend_01",
				"今天的码头真热闹，拍了几张照片。", " 来自微博 weibo.com")));
		// The repost has no picture of its own, so its image is hidden while the original's
		// picture shows.
		assertEquals(View.GONE, repost.findViewById(R.id.imageview_item).getVisibility());
		repost.findViewById(R.id.imageview_item_or).performClick();
		// Tapping the original's picture opens a dialog whose WebView loads the original-size
		// address.
		Dialog picture = ShadowDialog.getLatestDialog();
		assertEquals("http://www.news-portal.example/pic/sina/original/s1.png",
				shadowOf((WebView) picture.findViewById(R.id.web)).getLastLoadedUrl());

		SinaItemInfo post = openPost(sina, POST_25);
		List<String> comments = texts(rows((ListView) post.findViewById(R.id.listview)), R.id.textView_statuses_content);
		assertTrue(comments.toString(), comments.containsAll(List.of("说得好！", "已转给同事。", "期待更多报道。")));
		// POST_25 quotes nothing, so the block for an original is gone.
		assertEquals(View.GONE, post.findViewById(R.id.linearlayout_textitem).getVisibility());

		// The nanoTime suffix makes the text unique, so the first comment row can only be this
		// one.
		String comment = "评论" + System.nanoTime();
		// cao2 opens the composer with type sina1, and the reply toast for it is a comment
		// success.
		post.findViewById(R.id.cao2).performClick();
		send(post, "sina1", comment, "评论成功");
		// The post is opened again so that its comments are fetched anew; the newest comes first.
		comments = texts(rows((ListView) openPost(sina, POST_25).findViewById(R.id.listview)), R.id.textView_statuses_content);
		assertEquals(comment, comments.get(0));

		String repostText = "转发" + System.nanoTime();
		// cao3 opens the composer with type sina2, which reposts.
		post.findViewById(R.id.cao3).performClick();
		send(post, "sina2", repostText, "转发成功");
		ListView timeline = (ListView) sina.findViewById(R.id.listview);
		// The timeline keeps its old rows until refreshed; after the pull the repost is the newest
		// row, with POST_25 as its quoted text.
		pullDown(timeline);
		assertEquals(repostText, text(rows(timeline).get(0), R.id.textView_content));
		assertEquals(POST_25, text(rows(timeline).get(0), R.id.textView_statuses_content));

		// cao4 starts a chooser whose wrapped intent carries the post's text.
		post.findViewById(R.id.cao4).performClick();
		Intent chooser = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(POST_25, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void friendsAndFollowersPageByCursorUntilTheEnd() {
		SinaWeibo sina = openSinaTab();
		ListView header = (ListView) sina.findViewById(R.id.listview);

		header.findViewById(R.id.a2).performClick();
		SinaFriends friends = next(sina, SinaFriends.class);
		assertEquals("newsportal", friends.getIntent().getStringExtra("follower"));
		// The first page holds 20 friends; paging brings all 25, in order from friend_01.
		List<String> names = pageThrough(friends, 20);
		assertEquals(25, names.size());
		assertEquals("friend_01", names.get(0));
		assertEquals("friend_25", names.get(24));

		header.findViewById(R.id.LinaerLayout_followers_count).performClick();
		SinaFollowers followers = next(sina, SinaFollowers.class);
		names = pageThrough(followers, 20); // 40: the second page is the last
		// A set of the same size as the list shows that no follower repeats across the two pages.
		assertEquals(40, new HashSet<String>(names).size());
		assertEquals(40, names.size());
		assertEquals("reader_30", names.get(29));
		// In a follower row, textView_time carries the follower's own follower count.
		assertEquals("粉丝数 11", text(rows((ListView) followers.findViewById(R.id.listview)).get(0), R.id.textView_time));
	}

	@Test
	public void anExpiredTokenSignsInAgainAValidOneIsKeptAndARefusedOneShowsTheNetworkError() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		PreferencesService service = new PreferencesService(home);
		// A token saved with an expiry one millisecond in the past must be replaced by a fresh
		// sign-in when the tab opens.
		service.save("old", "" + (System.currentTimeMillis() - 1));
		String token = new PreferencesService(openSinaTab()).getPreferences().get("token");
		assertNotEquals("old", token);
		// A second open finds the new token unexpired and keeps it instead of signing in again.
		assertEquals(token, new PreferencesService(openSinaTab()).getPreferences().get("token"));

		// An expiry 3600000 ms (one hour) ahead makes the tab use this token as it is, without
		// signing in.
		service.save("refused", "" + (System.currentTimeMillis() + 3600000));
		home.findViewById(R.id.btn_index3).performClick();
		final SinaWeibo sina = next(home, SinaWeibo.class);
		// The tab answers the refused token with the network error toast, stays on its loading
		// view and leaves the token unchanged.
		waitUntil(() -> sina.getString(R.string.netWorkError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, sina.findViewById(R.id.llloading).getVisibility());
		assertEquals("refused", service.getPreferences().get("token"));
	}

	@Test
	public void anEmptyCommentFailsAndAnOverLongTextIsRefused() {
		SinaItemInfo post = openPost(openSinaTab(), POST_25);
		post.findViewById(R.id.cao2).performClick();
		// An empty comment is still sent, and the reply toast is the failure one.
		send(post, "sina1", "", "评论失败");

		post.findViewById(R.id.cao3).performClick();
		WeiboCommonSendActivity send = next(post, WeiboCommonSendActivity.class);
		((EditText) send.findViewById(R.id.editText1)).setText("长".repeat(141));
		assertEquals("-1", ((TextView) send.findViewById(R.id.button1)).getText().toString());
		// The dialog count is taken before send, so an equal count afterwards shows that no
		// progress dialog opened.
		int shown = ShadowDialog.getShownDialogs().size();
		send.findViewById(R.id.shareBtn).performClick();
		assertEquals("您输入的内容超过长度", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pagesJoinFriendsAndFollowersOnlyWhenTheListIsToldOfThem() throws InterruptedException {
		SinaWeibo sina = openSinaTab();
		ListView header = (ListView) sina.findViewById(R.id.listview);
		header.findViewById(R.id.a2).performClick();
		// Each list must end with exactly all its people, neither lost nor doubled, although the
		// list is laid out while a page waits.
		assertEquals(25, moreLaidOutMeanwhile(next(sina, SinaFriends.class)).size());
		header.findViewById(R.id.LinaerLayout_followers_count).performClick();
		assertEquals(40, moreLaidOutMeanwhile(next(sina, SinaFollowers.class)).size());
	}

	@Test
	public void aPostWhoseCommentsFailShowsThePostAlone() throws InterruptedException {
		SinaWeibo sina = openSinaTab();
		// Scripts comments/show.json on the server so that, as the checks below show, the post's
		// comments fail to load.
		network("comments/show.json", false, true);
		ListView list = (ListView) sina.findViewById(R.id.listview);
		// The first timeline row sits after the list's headers.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		final SinaItemInfo post = next(sina, SinaItemInfo.class);
		// The screen's private commentStr being set marks that the comments reply has come back.
		waitUntil(() -> ReflectionHelpers.getField(post, "commentStr") != null);
		Thread.sleep(100); // the reply's message follows it
		// Idling the main looper runs the message that follows the reply, before the checks read
		// the list.
		shadowOf(Looper.getMainLooper()).idle();
		// No wrapped adapter means no comment rows were ever set.
		assertNull(((HeaderViewListAdapter) ((ListView) post.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter());
		// The post's own row, shown in the comment list's head, still carries the timeline row's
		// text.
		assertEquals(text(rows(list).get(0), R.id.textView_content), text(post.findViewById(R.id.listview), R.id.textView_content));
	}

	/** Home's third button, through the Sina sign-in when there is no token, to the loaded tab. */
	private static SinaWeibo openSinaTab() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index3).performClick();
		final SinaWeibo sina = next(home, SinaWeibo.class);
		// llbg showing marks that the first page is in.
		waitUntil(() -> sina.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		return sina;
	}

	/** Taps the timeline's post with this text (loading more pages until it shows); waits for its comments. */
	private static SinaItemInfo openPost(SinaWeibo sina, String postText) {
		ListView list = (ListView) sina.findViewById(R.id.listview);
		int i;
		while ((i = texts(rows(list), R.id.textView_content).indexOf(postText)) < 0) {
			more(list);
		}
		// Adapter positions count the header rows, so the row index is shifted by them.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		final SinaItemInfo post = next(sina, SinaItemInfo.class);
		final ListView comments = (ListView) post.findViewById(R.id.listview);
		// A wrapped adapter marks that the post's comments have been set on its list.
		waitUntil(() -> ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter() != null);
		return post;
	}

	/** On the send screen that the post opened: checks its type, types the text, sends, waits for the toast. */
	private static void send(SinaItemInfo post, String type, String text, final String toast) {
		final WeiboCommonSendActivity send = next(post, WeiboCommonSendActivity.class);
		// The type extra is checked first, which tells a comment composer from a repost composer.
		assertEquals(type, send.getIntent().getStringExtra("type"));
		((EditText) send.findViewById(R.id.editText1)).setText(text);
		send.findViewById(R.id.shareBtn).performClick();
		// The toast is read only once the composer finishes, after the reply has come.
		waitUntil(() -> send.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the first page, checks its size, then taps "more" until the footer goes (five taps at most); the names shown. */
	private static List<String> pageThrough(final Activity screen, int firstPage) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitUntil(() -> screen.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		assertEquals(firstPage, rows(list).size());
		// Five taps bound the loop, so a footer that never hides fails the caller's count check
		// instead of paging without end.
		for (int i = 0; i < 5 && list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.VISIBLE; i++) {
			more(list);
		}
		return texts(rows(list), R.id.textView_name);
	}

	/** After the first page, taps "more" and, while the page waits for the UI thread, lays the list out as a scroll or a redraw does; the names shown. */
	private static List<String> moreLaidOutMeanwhile(final Activity screen) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitUntil(() -> screen.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		// The screen's private handler is read so the test can see when the page's message is
		// queued.
		final Handler handler = ReflectionHelpers.getField(screen, "handler");
		list.findViewById(R.id.myButtonBPLLO).performClick();
		// Polls every 20 ms, up to 1000 times (20 s), for the page's message to be queued but not
		// yet handled.
		for (int i = 0; i < 1000 && !handler.hasMessages(2); i++) { // 2: ADD, with the page
			Thread.sleep(20);
		}
		// Laying the list out while the page waits is the case under test: rows must join the list
		// only when its adapter is told of them.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		waitUntil(() -> !handler.hasMessages(2));
		return texts(rows(list), R.id.textView_name);
	}

	/** Taps the footer's "more" and waits until the page has come. */
	private static void more(final ListView list) {
		list.findViewById(R.id.myButtonBPLLO).performClick();
		// Either the button is back, so more pages remain, or the footer layout is gone after the
		// last page.
		waitUntil(() -> list.findViewById(R.id.myButtonBPLLO).getVisibility() == View.VISIBLE
				|| list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.GONE);
	}

	/** Pulls the list down past its head and lets go; waits until the refresh is done. */
	private static void pullDown(final ListView list) {
		pull(list);
		final String refreshing = list.getContext().getString(R.string.refreshing);
		// The head reads the refreshing text right after the pull, which shows the release started
		// a refresh.
		assertEquals(refreshing, text(list, R.id.head_tipsTextView));
		waitUntil(() -> !text(list, R.id.head_tipsTextView).equals(refreshing));
	}

	/** The rows the list's adapter shows, without its head and foot. */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		// Getting each row with no view to reuse builds a fresh view, so every row's text is read
		// on its own.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(list.getAdapter().getView(i, null, list));
		}
		return out;
	}

	private static List<String> texts(List<View> rows, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows) {
			out.add(text(row, id));
		}
		return out;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
