/*
 * Drives the portal's Tencent weibo screens, which open from the Sina screen's btn_weibo. The
 * screens are checked through list rows that the column, contents, row and position helpers
 * rebuild from the adapter. Reposts made by one test stay on the server and join the timeline, so
 * rows are found by their text through position, which pages on with more until the text shows.
 * Signing in goes through signedIn, which taps the friends gate and waits for Authorize to finish.
 * Tests that start without a token use openQQWeibo and expect each gate to ask for sign-in.
 */
package com.zalmevik.weibo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.zalmevik.news.AppTest;
import com.zalmevik.news.R;
import com.zalmevik.weibo.qq.bean.Info;

/**
 * The portal's Tencent account (issue 8, jobs 4-6) and the Tencent sign-in (issue 3), from the Sina tab's button.
 * Reposts made here join the account's timeline, so rows are found by their text.
 */
public class TencentTest extends AppTest {

	/** The account's own posts in the stub data, newest first. */
	private static final List<String> TIMELINE = Arrays.asList("门户快讯14：员工读书月活动圆满结束", "门户快讯13：夏季安全生产检查启动",
			"门户快讯12：新产品线通过验收", "门户快讯11：第三届职工运动会开幕", "门户快讯10：新港码头今日启用", "值得一读。",
			"门户快讯08：夏季安全生产检查启动", "门户快讯07：新产品线通过验收", "门户快讯06：第三届职工运动会开幕", "雨中的深圳很美。",
			"门户快讯04：员工读书月活动圆满结束", "门户快讯03：夏季安全生产检查启动", "门户快讯02：新产品线通过验收",
			"门户快讯01：第三届职工运动会开幕");
	/**
	 * The address prefix of the account's pictures; expected picture addresses are built from it.
	 */
	private static final String PIC = "http://www.news-portal.example/pic/qq/";

	@Test
	public void timelineShowsHeaderPagesRefreshesAndOpensPostAndProfile() {
		// The Sina screen is built on its own here, so it does not wait for its sign-in before its
		// button is used.
		SinaWeibo sina = Robolectric.buildActivity(SinaWeibo.class).setup().get();
		sina.findViewById(R.id.btn_weibo).performClick();
		final QQWeibo qq = next(sina, QQWeibo.class);
		assertEquals("newsportal", qq.getIntent().getStringExtra("name"));
		waitUntil(() -> qq.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		final ListView list = qq.findViewById(R.id.listview);
		// header is the last header view, the account row; the one before it is the
		// pull-to-refresh head.
		View header = header(list);
		assertEquals("新闻门户", text(header, R.id.textView_name));
		assertEquals("25", text(header, R.id.textView_friends_count));
		assertEquals("23", text(header, R.id.textView_followers_count));
		assertEquals(10, contents(list).size());

		// One more page holds the whole timeline; retainAll drops the reposts other runs left,
		// leaving only the account's own posts, newest first.
		more(list);
		List<String> seeded = contents(list);
		seeded.retainAll(TIMELINE);
		assertEquals(TIMELINE, seeded);
		assertEquals(View.GONE, footer(list).findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
		View row = row(list, "门户快讯14：员工读书月活动圆满结束");
		assertEquals("来自腾讯微博", text(row, R.id.textView_source));
		assertEquals("2", text(row, R.id.zhuanfashu)); // fan_01 and fan_02 reposted it
		assertEquals("1", text(row, R.id.pinglunshu)); // fan_03 commented on it

		// The refresh reloads the first page, so the row count drops to 10 and the footer offers
		// more again.
		pullToRefresh(list);
		assertEquals(10, contents(list).size());
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.myButtonBPLLO).getVisibility());

		click(list, "雨中的深圳很美。");
		Intent post = shadowOf(qq).getNextStartedActivity();
		assertEquals(QQItemInfo.class.getName(), post.getComponent().getClassName());
		// The post screen gets the post as a serialized Info and the author's head picture as a
		// separate extra.
		assertEquals("290000000105", ((Info) post.getSerializableExtra("info")).getId());
		assertEquals("http://t2.qlogo.cn/mbloghead/7a1c3e5b9d/0", post.getStringExtra("head_url"));

		header.findViewById(R.id.a1).performClick();
		List<String> profile = texts(next(qq, QQUserInfo.class).getWindow().getDecorView());
		assertTrue(profile.toString(), profile.containsAll(Arrays.asList("新闻门户", "山东 青岛", "新闻门户腾讯微博",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(1325376000000L)))));
	}

	@Test
	public void signInThroughTheStandInOpensFriendsFollowersAndAlbum() {
		QQWeibo qq = openQQWeibo();
		View header = header((ListView) qq.findViewById(R.id.listview));
		header.findViewById(R.id.a2).performClick();
		// With no token, the friends gate shows the bind toast and starts Authorize instead of the
		// friends screen.
		assertEquals("请先绑定QQ号", ShadowToast.getTextOfLatestToast());
		final Authorize authorize = next(qq, Authorize.class);
		// Authorize finishes on its own and leaves the sign-in values in shared storage, which the
		// next checks read.
		waitUntil(() -> authorize.isFinishing());
		assertEquals("6d1f0a8c3b2e4f5a9c7d1e0b2a3f4c5d", Util.getSharePersistent(qq, "OPEN_ID"));
		assertEquals("801000001", Util.getSharePersistent(qq, "CLIENT_ID"));
		assertFalse(Util.getSharePersistent(qq, "ACCESS_TOKEN").isEmpty());

		// With the token saved, the same gate now opens the friends screen.
		header.findViewById(R.id.a2).performClick();
		QQFriends friends = next(qq, QQFriends.class);
		assertEquals("newsportal", friends.getIntent().getStringExtra("name"));
		assertPeople(friends, "关注", 25);

		header.findViewById(R.id.LinaerLayout_followers_count).performClick();
		// 23 followers: 20 on the first page and 3 more on the second.
		assertPeople(next(qq, QQFollowers.class), "听众", 23);

		header.findViewById(R.id.a3).performClick();
		final GridView grid = next(qq, QQAlbum.class).findViewById(R.id.gridView);
		// The album sets its grid's adapter only once the pictures have loaded.
		waitUntil(() -> grid.getAdapter() != null);
		List<String> pictures = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			pictures.add(url(grid.getAdapter().getView(i, null, grid)));
		}
		// The album lists the account's pictures newest first.
		assertEquals(Arrays.asList(PIC + "n13/0", PIC + "n10/0", PIC + "n07/0", PIC + "n04/0", PIC + "n01/0"), pictures);
	}

	@Test
	public void postShowsTextPicturesOriginalAndRepostsAndOffersCommentRepostShare() {
		QQWeibo qq = signedIn();
		final QQItemInfo post = openPost(qq, "雨中的深圳很美。");
		waitUntil(() -> loaded((ListView) post.findViewById(R.id.listview)));
		List<String> screen = texts(post.getWindow().getDecorView());
		// The repost list is empty for this post, so its placeholder text shows.
		assertTrue(screen.toString(), screen.containsAll(Arrays.asList("新闻门户", "雨中的深圳很美。", "深圳今天下雨了。",
				"来自新闻客户端", "暂无评论")));
		// The post has a picture only in its original, so its own image stays hidden.
		assertEquals(View.GONE, post.findViewById(R.id.imageview_item).getVisibility());
		View original = post.findViewById(R.id.imageview_item_or);
		assertEquals(PIC + "rain/0", url(original));
		original.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		post.findViewById(R.id.cao2).performClick();
		Intent comment = shadowOf(post).getNextStartedActivity();
		assertEquals(WeiboCommonSendActivity.class.getName(), comment.getComponent().getClassName());
		// Both composers get the post's id; the type tells a comment (QQ1) from a repost (QQ2).
		assertEquals("QQ1", comment.getStringExtra("type"));
		assertEquals("290000000105", comment.getStringExtra("id"));
		post.findViewById(R.id.cao3).performClick();
		assertEquals("QQ2", shadowOf(post).getNextStartedActivity().getStringExtra("type"));
		post.findViewById(R.id.cao4).performClick();
		Intent chooser = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("雨中的深圳很美。", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));

		final QQItemInfo reposted = openPost(qq, "门户快讯14：员工读书月活动圆满结束");
		final ListView reposts = reposted.findViewById(R.id.listview);
		waitUntil(() -> loaded(reposts));
		// The list under a post holds its reposts, newest first, and not its comments.
		assertEquals(Arrays.asList("听众02", "听众01"), column(reposts, R.id.textView_name));
		assertEquals(Arrays.asList("好消息！", "转播一下。"), column(reposts, R.id.textView_statuses_content)); // not fan_03's comment
		assertFalse(texts(reposted.getWindow().getDecorView()).contains("暂无评论"));
	}

	@Test
	public void repostAndCommentGoToTheirApisAndShowInTheNextLists() {
		QQWeibo qq = signedIn();
		final ListView timeline = qq.findViewById(R.id.listview);
		// nanoTime makes both texts unique across runs, so the rows found below can only be this
		// run's.
		String post = "门户快讯02：新产品线通过验收", repost = "转发 " + System.nanoTime(), comment = "评论 " + System.nanoTime();
		View row = row(timeline, post);
		// The counts are read before sending, so the check after the refresh expects one more of
		// each.
		int reposts = Integer.parseInt(text(row, R.id.zhuanfashu)), comments = Integer.parseInt(text(row, R.id.pinglunshu));

		QQItemInfo item = openPost(qq, post);
		item.findViewById(R.id.cao3).performClick();
		send(next(item, WeiboCommonSendActivity.class), repost);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.cao2).performClick();
		send(next(item, WeiboCommonSendActivity.class), comment);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// The post's list (t/re_list, flag 0) holds its reposts; a comment shows only in the timeline's count.
		final ListView list = openPost(qq, post).findViewById(R.id.listview);
		waitUntil(() -> loaded(list));
		assertEquals(repost, column(list, R.id.textView_statuses_content).get(0));
		assertEquals("新闻门户", column(list, R.id.textView_name).get(0));
		assertFalse(column(list, R.id.textView_statuses_content).contains(comment));

		// The timeline is refreshed so that it shows the new repost first and the counts raised by
		// one.
		pullToRefresh(timeline);
		assertEquals(repost, contents(timeline).get(0));
		assertEquals(post, text(row(timeline, repost), R.id.textView_statuses_content));
		row = row(timeline, post);
		assertEquals("" + (reposts + 1), text(row, R.id.zhuanfashu));
		assertEquals("" + (comments + 1), text(row, R.id.pinglunshu));
	}

	@Test
	public void composerRefusesOverLongTextItsCounterClearsAndAnEmptyCommentFails() {
		QQItemInfo post = openPost(signedIn(), "门户快讯03：夏季安全生产检查启动");
		post.findViewById(R.id.cao2).performClick();
		WeiboCommonSendActivity composer = next(post, WeiboCommonSendActivity.class);
		TextView counter = composer.findViewById(R.id.button1);
		EditText edit = composer.findViewById(R.id.editText1);
		// The counter shows the characters left, 140 while the text is empty.
		assertEquals("140", counter.getText().toString());
		edit.setText("长".repeat(141));
		assertEquals("-1", counter.getText().toString());
		composer.findViewById(R.id.shareBtn).performClick();
		assertEquals("您输入的内容超过长度", ShadowToast.getTextOfLatestToast());
		// Over-long text is refused before any progress dialog is opened, and the composer stays
		// open.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(composer.isFinishing());

		// Tapping the counter clears the text and resets it to 140.
		counter.performClick();
		assertEquals("", edit.getText().toString());
		assertEquals("140", counter.getText().toString());
		// The empty text is still sent, and the server's answer gives the failure toast.
		send(composer, "");
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());

		post.findViewById(R.id.cao2).performClick();
		composer = next(post, WeiboCommonSendActivity.class);
		((EditText) composer.findViewById(R.id.editText1)).setText("长".repeat(140));
		// Exactly 140 characters leave 0 on the counter and may be sent.
		assertEquals("0", ((TextView) composer.findViewById(R.id.button1)).getText().toString());
		send(composer, "长".repeat(140));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portalTypesPostToThePortalAndTellItsAnswer() {
		assertEquals("评论成功", sendToPortal("Xww1", "好文章"));
		assertEquals("评论失败", sendToPortal("Xww1", ""));
		// A repost with empty text still succeeds, while an empty comment fails.
		assertEquals("转发成功", sendToPortal("Xww2", ""));
	}

	@Test
	public void withoutATokenEachGateAsksForSignIn() {
		QQWeibo qq = openQQWeibo();
		View header = header((ListView) qq.findViewById(R.id.listview));
		QQItemInfo post = openPost(qq, "门户快讯14：员工读书月活动圆满结束");
		for (View gate : new View[] { header.findViewById(R.id.a2), header.findViewById(R.id.LinaerLayout_followers_count),
				header.findViewById(R.id.a3), post.findViewById(R.id.cao2), post.findViewById(R.id.cao3) }) {
			gate.performClick();
			assertEquals("请先绑定QQ号", ShadowToast.getTextOfLatestToast());
			// Each gate's own screen, either the timeline or the post, is the one that starts
			// Authorize.
			Intent next = shadowOf((Activity) gate.getContext()).getNextStartedActivity();
			assertEquals(Authorize.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void timelineRowsShowPicturesAndOriginalsOnlyWhenTheyHaveThem() {
		ListView list = openQQWeibo().findViewById(R.id.listview);
		View row = null; // one row view reused for each post, as a scrolling list does
		for (String[] post : new String[][] { { "门户快讯01：第三届职工运动会开幕", PIC + "n01/0", null, null },
				{ "雨中的深圳很美。", null, "深圳今天下雨了。", PIC + "rain/0" }, { "值得一读。", null, "推荐一本好书。", null },
				{ "门户快讯01：第三届职工运动会开幕", PIC + "n01/0", null, null } }) {
			// The previous row view is handed back to be reused, so the fourth pass of the first
			// post checks that leftovers from the picture and original rows are cleared.
			row = list.getAdapter().getView(position(list, post[0]), row, list);
			assertPicture(post[1], row.findViewById(R.id.imageview_item));
			// Only posts with an original show the quoted block and its picture.
			assertEquals(post[2] != null, row.findViewById(R.id.linearlayout_textitem).getVisibility() == View.VISIBLE);
			if (post[2] != null) {
				assertEquals(post[2], text(row, R.id.textView_statuses_content));
				assertPicture(post[3], row.findViewById(R.id.imageview_item_or));
			}
		}
	}

	@Test
	public void pagesJoinTheTimelineAndTheFriendsOnlyWhenTheListIsToldOfThem() throws InterruptedException {
		QQWeibo qq = signedIn();
		ListView timeline = qq.findViewById(R.id.listview);
		moreLaidOutMeanwhile(qq, timeline);
		// More than 10 rows shows the second page joined the timeline despite the layout pass
		// while it waited.
		assertTrue(contents(timeline).size() > 10);
		header(timeline).findViewById(R.id.a2).performClick();
		final QQFriends friends = next(qq, QQFriends.class);
		waitUntil(() -> friends.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		ListView list = friends.findViewById(R.id.listview);
		moreLaidOutMeanwhile(friends, list);
		assertEquals(25, column(list, R.id.textView_name).size());
	}

	@Test
	public void anAccountWithoutPostsOpensItsListsAndItsHeaderRowOpensNothing() {
		// A screen opened for idol_05, an account with no posts, checks the empty timeline.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQWeibo.class).putExtra("name", "idol_05");
		final QQWeibo qq = Robolectric.buildActivity(QQWeibo.class, intent).setup().get();
		waitUntil(() -> qq.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		ListView list = qq.findViewById(R.id.listview);
		assertEquals(0, contents(list).size());
		// The account header's position, which is one before the first post row.
		int row = list.getHeaderViewsCount() - 1;
		list.performItemClick(header(list), row, row);
		// A tap on the header row itself starts nothing.
		assertNull(shadowOf(qq).getNextStartedActivity());
		// Saving a token straight to shared storage opens the gates without going through
		// Authorize.
		Util.saveSharePersistent(qq, "ACCESS_TOKEN", "token");
		for (int id : new int[] { R.id.a2, R.id.LinaerLayout_followers_count, R.id.a3 }) {
			header(list).findViewById(id).performClick();
			// Each list screen is started for the shown account, not for the signed-in one.
			assertEquals("idol_05", shadowOf(qq).getNextStartedActivity().getStringExtra("name"));
		}
	}

	@Test
	public void aFailedRepostListShowsNoneAndAFailedFirstLoadShowsTheNetworkError() {
		QQWeibo qq = openQQWeibo();
		// Scripts the repost list on the server so that, as the check below shows, it fails.
		network("re_list", false, true);
		final QQItemInfo post = openPost(qq, "雨中的深圳很美。");
		// A failed repost list leaves the post screen showing its empty view.
		waitUntil(() -> post.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

		// an account the server does not know: its answers carry no data
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQWeibo.class).putExtra("name", "nobody");
		final QQWeibo failed = Robolectric.buildActivity(QQWeibo.class, intent).setup().get();
		// The first load fails, so the network error toast shows and the loading view stays up.
		waitUntil(() -> failed.getString(R.string.netWorkError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.llloading).getVisibility());
	}

	// ---- helpers ----

	/** Taps "more" and, while the page waits for the UI thread, lays the list out as a scroll or a redraw does. */
	private static void moreLaidOutMeanwhile(Activity screen, ListView list) throws InterruptedException {
		final Handler handler = ReflectionHelpers.getField(screen, "handler");
		footer(list).findViewById(R.id.myButtonBPLLO).performClick();
		// Polls every 20 ms, up to 1000 times (20 s), until the page's message is queued but not
		// yet handled.
		for (int i = 0; i < 1000 && !handler.hasMessages(2); i++) { // 2: ADD, with the page
			Thread.sleep(20);
		}
		// Laying the list out before that message runs must not show the page's rows early or
		// twice.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		waitUntil(() -> !handler.hasMessages(2));
	}

	private static QQWeibo openQQWeibo() {
		SinaWeibo sina = Robolectric.buildActivity(SinaWeibo.class).setup().get();
		sina.findViewById(R.id.btn_weibo).performClick();
		final QQWeibo qq = next(sina, QQWeibo.class);
		// llbg showing marks that the first page is in; the screen loads without a token.
		waitUntil(() -> qq.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		return qq;
	}

	/** QQWeibo after signing in where its friends button asks for it. */
	private static QQWeibo signedIn() {
		QQWeibo qq = openQQWeibo();
		header((ListView) qq.findViewById(R.id.listview)).findViewById(R.id.a2).performClick();
		final Authorize authorize = next(qq, Authorize.class);
		waitUntil(() -> authorize.isFinishing());
		return qq;
	}

	private static QQItemInfo openPost(QQWeibo qq, String content) {
		// click pages on through the timeline until the post with this text shows, then taps its
		// row.
		click((ListView) qq.findViewById(R.id.listview), content);
		return next(qq, QQItemInfo.class);
	}

	private static void send(final WeiboCommonSendActivity composer, String text) {
		((EditText) composer.findViewById(R.id.editText1)).setText(text);
		composer.findViewById(R.id.shareBtn).performClick();
		waitUntil(() -> composer.isFinishing());
	}

	/** The portal's types: nothing in the app starts them, so the composer is started as a caller would. */
	private static String sendToPortal(String type, String text) {
		// The composer is started directly with id 1, since no screen starts these types.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboCommonSendActivity.class);
		send(Robolectric.buildActivity(WeiboCommonSendActivity.class, intent.putExtra("type", type).putExtra("id", "1"))
				.setup().get(), text);
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean loaded(ListView list) {
		// A wrapped adapter marks that the list's rows have been set.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null;
	}

	private static void assertPeople(final Activity screen, String nick, int total) {
		final ListView list = screen.findViewById(R.id.listview);
		waitUntil(() -> screen.findViewById(R.id.llbg).getVisibility() == View.VISIBLE);
		// The first page holds 20 people; a second page brings the total, named from nick01 up to
		// nick followed by the total, for example the 23rd follower's name ends in 23.
		assertEquals(20, column(list, R.id.textView_name).size());
		more(list);
		List<String> nicks = column(list, R.id.textView_name);
		assertEquals(total, nicks.size());
		assertEquals(nick + "01", nicks.get(0));
		assertEquals(nick + total, nicks.get(total - 1));
		assertEquals(View.GONE, footer(list).findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
	}

	private static View header(ListView list) {
		// The last header view is the account header.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	private static View footer(ListView list) {
		// The adapter's last item is the footer, with its more button and progress view.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps the list's "more" and waits until the footer no longer shows it loading. */
	private static void more(ListView list) {
		final View footer = footer(list);
		footer.findViewById(R.id.myButtonBPLLO).performClick();
		// Loading ends when the progress view hides, or when the footer hides after the last page.
		waitUntil(() -> footer.findViewById(R.id.myLinearLayoutProgerss).getVisibility() == View.GONE
				|| footer.findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.GONE);
	}

	/** A finger pulling the list down from its top; waits while the list's head shows it refreshing. */
	private static void pullToRefresh(ListView list) {
		pull(list);
		// The pull-to-refresh head is the adapter's first item, and its progress bar shows for as
		// long as the refresh runs.
		final View progress = list.getAdapter().getView(0, null, list).findViewById(R.id.head_progressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
	}

	private static List<String> column(ListView list, int id) {
		List<String> column = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Rows between the headers and the footers, each built fresh, one text per row.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			column.add(text(adapter.getView(i, null, list), id));
		}
		return column;
	}

	private static List<String> contents(ListView list) {
		return column(list, R.id.textView_content);
	}

	/** The list position of the timeline row with this post text, paging on until it shows. */
	private static int position(ListView list, String content) {
		while (!contents(list).contains(content)) {
			// The footer must still show while the post is missing, so an absent post fails with
			// its text as the message instead of paging on.
			assertEquals(content, View.VISIBLE, footer(list).findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
			more(list);
		}
		// The index among post rows plus the header count gives the adapter position.
		return list.getHeaderViewsCount() + contents(list).indexOf(content);
	}

	private static View row(ListView list, String content) {
		return list.getAdapter().getView(position(list, content), null, list);
	}

	private static void click(ListView list, String content) {
		int i = position(list, content);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertPicture(String url, View image) {
		// An image is visible exactly when an address is expected.
		assertEquals(url != null, image.getVisibility() == View.VISIBLE);
		if (url != null) {
			assertEquals(url, url(image));
		}
	}

	/** The picture an image view shows (AsyncImageView keeps the address it loads). */
	private static String url(View imageView) {
		// The image view's private url field holds the address it loads.
		return ReflectionHelpers.getField(imageView, "url");
	}
}
