/*
 * Robolectric tests that drive the alarm screens as a user would: reach the list from home, add
 * alarms, switch them on and off, edit, delete by long press, fire them, and pick a ring.
 * Robolectric records started activities instead of launching them, so each next screen is built
 * by hand from the Intent the previous one started. The list's controller is kept and paused then
 * resumed to go back to it. Checks read the alarm store through AlarmService and the alarm
 * manager's recorded alarms, pairing the two by request code, and compare trigger times with at().
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.zalmevik.news.tools.AlarmInfo;
import com.zalmevik.news.tools.AlarmService;
import com.zalmevik.news.tools.MyApplication;
import com.zalmevik.news.util.PreferencesService;

/** Alarms, from home's fourth button, More, its fifth row: add, list, switch, edit, delete, ring. */
public class AlarmTest extends AppTest {
	/** The day boxes and the list's day names, Monday first. */
	private static final int[] DAYS = { R.id.mon_check, R.id.tues_check, R.id.wed_check, R.id.thur_check,
			R.id.fri_check, R.id.sat_check, R.id.sun_check };
	/**
	 * Index 0 is Monday, to match DAYS and the week position in today.
	 */
	private static final String[] NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/** Today's place in that week. */
	private final int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

	/**
	 * Set by openAlarms and used by back() to return to the same list instance.
	 */
	private ActivityController<A0505_MainActivity> alarms;

	/**
	 * today is 0 for Monday through 6 for Sunday: Calendar's Monday 2 gives (2+5)%7 = 0, and
	 * Sunday 1 gives 6. Choosing tomorrow's weekday makes the first trigger exactly one day ahead.
	 */
	@Test
	public void addedAlarmIsListedOffThenSwitchesOnAndOffUnderItsOwnId() {
		A0505_MainActivity main = openAlarms();
		add(main, 6, 30, R.id.girl, today + 1);
		View row = row(main, 0);
		assertEquals(Arrays.asList("06 : 30", NAMES[(today + 1) % 7]), texts(row));
		AlarmInfo saved = stored(main).get(0);
		// A new alarm is saved switched off, so nothing is scheduled until its switch is tapped.
		// The girl ring is stored as "1".
		assertEquals("0", saved.getIsOpen());
		assertEquals("1", saved.getLs());
		assertTrue(scheduled(main.getApplicationContext()).isEmpty());

		row.findViewById(R.id.item_isOpen).performClick();
		assertEquals("1", stored(main).get(0).getIsOpen());
		ScheduledAlarm alarm = scheduled(main.getApplicationContext()).get(0);
		assertEquals(at(1, 6, 30), alarm.triggerAtTime);
		int id = Integer.valueOf(saved.getID());
		// The scheduled PendingIntent carries the stored ID both as its request code and as the
		// receiverCode extra. triggers() and the other tests rely on this to pair alarms with
		// rows.
		assertEquals(id, shadowOf(alarm.operation).getRequestCode());
		assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("receiverCode", -1));

		row.findViewById(R.id.item_isOpen).performClick();
		assertEquals("0", stored(main).get(0).getIsOpen());
		assertTrue(scheduled(main.getApplicationContext()).isEmpty());
		assertEquals("闹钟已经取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editAfterSwitchingOnShowsTheAlarmAndSavesNewTimeDaysAndRingKeepingItOnThenLongPressDeletesAndCancelsIt() {
		A0505_MainActivity main = openAlarms();
		add(main, 7, 15, R.id.boy, today, today + 2);
		// The alarm is switched on before editing, so the test can check that saving the edit
		// keeps it on.
		row(main, 0).findViewById(R.id.item_isOpen).performClick();
		row(main, 0).performClick();
		A0505_UpdateActivity edit = next(main, A0505_UpdateActivity.class);
		TimePicker picker = (TimePicker) edit.findViewById(R.id.update_time);
		assertEquals(7, (int) picker.getCurrentHour());
		assertEquals(15, (int) picker.getCurrentMinute());
		assertTrue(((CheckBox) edit.findViewById(DAYS[today])).isChecked());
		assertFalse(((CheckBox) edit.findViewById(DAYS[(today + 1) % 7])).isChecked());
		assertTrue(((RadioButton) edit.findViewById(R.id.boy)).isChecked());

		picker.setCurrentHour(21);
		picker.setCurrentMinute(5);
		// Clicking a checked box unchecks it, which leaves only today+2 as the alarm's day.
		edit.findViewById(DAYS[today]).performClick();
		edit.findViewById(R.id.girl).performClick();
		edit.findViewById(R.id.update_add).performClick();
		assertTrue(edit.isFinishing());
		back();
		assertEquals(Arrays.asList("21 : 05", NAMES[(today + 2) % 7]), texts(row(main, 0)));
		assertEquals("1", stored(main).get(0).getLs());
		assertEquals("1", stored(main).get(0).getIsOpen());

		AlertDialog confirm = longPress(row(main, 0));
		assertEquals("确定要删除此闹钟？", shadowOf(confirm).getMessage().toString());
		// The negative button must leave the alarm in place. Running the looper applies any queued
		// effect before the count is checked.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list(main).getAdapter().getCount());
		longPress(row(main, 0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list(main).getAdapter().getCount());
		assertTrue(stored(main).isEmpty());
		assertTrue(scheduled(main.getApplicationContext()).isEmpty());
	}

	@Test
	public void firedAlarmRingsUntilDismissedThenAOneOffIsOffAndARepeatingOneIsSetAgain() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the app creates is collected, so the test can take the newest one after
		// each firing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		A0505_MainActivity main = openAlarms();
		// Both raw rings are registered as one-second sounds, so the player can prepare and play
		// them.
		Uri happy = ring(main, R.raw.happy);
		Uri qiuai = ring(main, R.raw.qiuai);
		// Row 0 is a one-off with the girl ring, and row 1 repeats only on today's weekday with
		// the boy ring. The asserts below show that girl plays qiuai and boy plays happy.
		add(main, 0, 0, R.id.girl);
		add(main, 8, 0, R.id.boy, today);

		A0505_AlarmActivity ringing = fire(main, 0);
		assertEquals("闹钟时间到了！", ShadowToast.getTextOfLatestToast());
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(qiuai, shadowOf(player).getSourceUri());
		idleFor(2500); // the ring is a second long and starts over when it ends
		assertTrue(player.isPlaying());
		// The one-off is stored as off as soon as it fires, while it is still ringing.
		assertEquals("0", stored(main).get(0).getIsOpen());
		ringing.findViewById(R.id.cancle_alarm).performClick();
		assertFalse(player.isPlaying());
		assertTrue(ringing.isFinishing());
		assertTrue(scheduled(main.getApplicationContext()).isEmpty());

		ringing = fire(main, 1);
		player = players.get(players.size() - 1);
		assertEquals(happy, shadowOf(player).getSourceUri());
		assertTrue(player.isPlaying());
		ringing.findViewById(R.id.cancle_alarm).performClick();
		assertFalse(player.isPlaying());
		assertEquals("1", stored(main).get(1).getIsOpen());
		// The repeat is looked up through the alarm service of MyApplication's context rather than
		// through the activity's application context.
		ScheduledAlarm again = scheduled(((MyApplication) main.getApplication()).getContext()).get(0);
		assertEquals(at(7, 8, 0), again.triggerAtTime); // its only day, a week on
		assertEquals(Integer.parseInt(stored(main).get(1).getID()), shadowOf(again.operation).getRequestCode());
	}

	@Test
	public void switchingOnSetsEachKindAtItsNextTimeAndSwitchingOffClearsOnlyThatOne() {
		A0505_MainActivity main = openAlarms();
		// Each row's switch is turned on in list order. The expected trigger times below follow
		// the stored order, the same order the rows were added.
		add(main, 0, 0, R.id.boy); // one-off, its time passed today: tomorrow
		add(main, 23, 59, R.id.boy, 0, 1, 2, 3, 4, 5, 6); // every day, later today: today
		add(main, 7, 5, R.id.boy, today + 6); // only yesterday's weekday: six days on
		add(main, 0, 0, R.id.boy, today); // only today's weekday, its time passed: a week on
		List<View> switches = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			switches.add(row(main, i).findViewById(R.id.item_isOpen));
			switches.get(i).performClick();
		}
		// The every-day alarm falls today if 23:59 is still ahead, otherwise tomorrow. Example: at
		// 23:59:30, today's 23:59 has passed, so the expected time is tomorrow's.
		long lastMinute = at(0, 23, 59) > System.currentTimeMillis() ? at(0, 23, 59) : at(1, 23, 59);
		assertEquals(Arrays.asList(at(1, 0, 0), lastMinute, at(6, 7, 5), at(7, 0, 0)), triggers(main));

		// Switching off row 0 must cancel only its own alarm, leaving the other three with the
		// same times.
		switches.get(0).performClick();
		assertEquals(Arrays.asList(lastMinute, at(6, 7, 5), at(7, 0, 0)), triggers(main));
	}

	@Test
	public void anAlarmWithoutARingIsNotSaved() {
		A0505_MainActivity main = openAlarms();
		main.findViewById(R.id.btn_add).performClick();
		A0505_AddActivity add = next(main, A0505_AddActivity.class);
		// Saving with no ring chosen shows a toast and keeps the add screen open.
		add.findViewById(R.id.add_btn1).performClick();
		assertEquals("请选择铃声", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(stored(main).isEmpty());
	}

	/** Home, its fourth button, More, its fifth row; the list's controller is kept to return to it. */
	private A0505_MainActivity openAlarms() {
		// Home is built fully set up, and each button press is checked by reading the Intent it
		// started.
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index4).performClick();
		A05_MoreActivity more = next(home, A05_MoreActivity.class);
		more.findViewById(R.id.more_linear5).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(A0505_MainActivity.class.getName(), intent.getComponent().getClassName());
		// The list is built from the exact Intent the More screen sent.
		alarms = Robolectric.buildActivity(A0505_MainActivity.class, intent).setup();
		return alarms.get();
	}

	/** Adds an alarm on the add screen: time, ring button, and days counted from Monday (wrapping). */
	private void add(A0505_MainActivity main, int hour, int minute, int ring, int... days) {
		main.findViewById(R.id.btn_add).performClick();
		A0505_AddActivity add = next(main, A0505_AddActivity.class);
		TimePicker picker = (TimePicker) add.findViewById(R.id.time);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		for (int day : days) {
			// Days wrap modulo 7, so today+6 with today 3 selects box 2, Wednesday.
			add.findViewById(DAYS[day % 7]).performClick();
		}
		// The ring is chosen last, just before saving; without it the save is refused, as
		// anAlarmWithoutARingIsNotSaved shows.
		add.findViewById(ring).performClick();
		add.findViewById(R.id.add_btn1).performClick();
		assertTrue(add.isFinishing());
		back();
	}

	/** Back on the list from the screen it started. */
	private void back() {
		// Pausing and then resuming the list's controller replays the return to the list, so rows
		// built afterwards reflect the saved change.
		alarms.pause().resume();
	}

	/** Fires the alarm set for row i, delivering its broadcast, and opens the screen the receiver asks for. */
	private A0505_AlarmActivity fire(A0505_MainActivity main, int i) {
		// Switches the row on and fires the first recorded alarm, so any alarm scheduled earlier
		// must already be off or fired.
		row(main, i).findViewById(R.id.item_isOpen).performClick();
		ScheduledAlarm alarm = scheduled(main.getApplicationContext()).get(0);
		shadowOf(manager(main)).fireAlarm(alarm);
		idle();
		// The broadcast's result is read from the application, because the receiver starts the
		// ringing screen outside any activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(A0505_AlarmActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(A0505_AlarmActivity.class, intent).setup().get();
	}

	/** A ring picked in the system's chooser is saved as the ring path and its file name shown; a pick with no path keeps it. */
	@Test
	public void ringPickerSavesThePickedFile() {
		Robolectric.setupContentProvider(Rings.class, "rings");
		A0505_SetActivity set = Robolectric.buildActivity(A0505_SetActivity.class).setup().get();
		set.findViewById(R.id.btn_select).performClick();
		Intent chooser = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(set).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://rings/1")));
		assertEquals("bell.mp3", ((TextView) set.findViewById(R.id.ls_text)).getText().toString());
		assertEquals("/sdcard/Ringtones/bell.mp3", new PreferencesService(set).getValueByKey("lspath"));

		set.findViewById(R.id.btn_select).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://rings/document/2")));
		assertEquals("bell.mp3", ((TextView) set.findViewById(R.id.ls_text)).getText().toString());
		assertEquals("/sdcard/Ringtones/bell.mp3", new PreferencesService(set).getValueByKey("lspath"));
	}

	/** The system's audio provider: one ring, its path in the second column; or a document picker's row, with no path. */
	public static class Rings extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Document addresses get a different column set, with no path column.
			if (uri.getPath().startsWith("/document/")) {
				MatrixCursor document = new MatrixCursor(new String[] { "document_id", "_display_name" });
				document.addRow(new Object[] { "audio:2", "song.mp3" });
				return document;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, "/sdcard/Ringtones/bell.mp3" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the newest dialog, which the long press is expected to have opened.
	 */
	private static AlertDialog longPress(View row) {
		row.performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ListView list(A0505_MainActivity main) {
		return (ListView) main.findViewById(R.id.alarm_list);
	}

	/**
	 * Builds a fresh row view for position i. Clicks on it act on that adapter position, so call
	 * it again after the list changes.
	 */
	private static View row(A0505_MainActivity main, int i) {
		ListView list = list(main);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Reads the saved alarms straight from storage, independent of what the list shows.
	 */
	private static List<AlarmInfo> stored(Context context) {
		return new AlarmService(context).getAlarms();
	}

	private static AlarmManager manager(Context context) {
		return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	}

	/** The alarms set through this context's alarm service. */
	private static List<ScheduledAlarm> scheduled(Context context) {
		// Only alarms set through this context's alarm service are returned, so the caller must
		// pass the same context the app used.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The trigger times of the alarms the list set, in the list's order. */
	private static List<Long> triggers(A0505_MainActivity main) {
		// Each stored alarm is paired with the scheduled alarm whose request code equals its ID.
		// Stored alarms with nothing scheduled are left out, so the result can be shorter than the
		// list.
		List<Long> out = new ArrayList<Long>();
		for (AlarmInfo info : stored(main)) {
			for (ScheduledAlarm alarm : scheduled(main.getApplicationContext())) {
				if (shadowOf(alarm.operation).getRequestCode() == Integer.parseInt(info.getID())) {
					out.add(alarm.triggerAtTime);
				}
			}
		}
		return out;
	}

	/** The raw ring's address as the ringing screen plays it, known to the stand-in player as a one-second sound. */
	private static Uri ring(Context context, int id) {
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
		// MediaInfo(1000, 0) gives the sound a 1000 ms length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return uri;
	}

	/** That time of day, some days from today. */
	private static long at(int days, int hour, int minute) {
		// Seconds and milliseconds are set to zero to match the minute the picker sets. Example:
		// at(1, 6, 30) is tomorrow at 06:30:00.000, and adding DAY_OF_YEAR rolls over into the
		// next year at year end.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Runs the tasks queued on the main looper, such as the effects of dialog clicks and delivered
	 * broadcasts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the main looper's clock forward by the given time, running any tasks that fall due,
	 * such as the ring starting again.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
