/*
 * Base for Robolectric tests that seed the database through DbAdapter, fix the device clock,
 * launch myTimeSheet and drive its screens with clicks, menu items and dialog buttons. Tests seed
 * with code() and entry() before start(), because the main screen shows what is stored when it is
 * built. open() takes the intent that an activity last started for a result and builds that
 * screen. back() hands the screen's result back with that same intent, so back() must follow the
 * open() of the screen it finishes. Helpers that act on the UI also idle the main looper, so
 * posted work has run before a test asserts.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app the way the launcher does and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * The Robolectric application context, used for the database, resources and intents.
	 */
	protected final Context app = RuntimeEnvironment.getApplication();
	protected ActivityController<myTimeSheet> mainController;
	protected myTimeSheet main;
	private DbAdapter db;
	/**
	 * The intent from the latest open(); back() replays it so onActivityResult sees the request
	 * the activity made.
	 */
	private Intent opened;
	/** The screen that open() started last. */
	protected ActivityController<? extends Activity> screen;

	/**
	 * Opened on first use and then shared by every helper in one test, so seeding and checks read
	 * the same database.
	 */
	protected DbAdapter db() {
		if (db == null) {
			db = new DbAdapter(app).open();
		}
		return db;
	}

	/** Sets the device clock to noon of the day and opens the launcher activity. */
	protected myTimeSheet start(int year, int month, int day) {
		// The month is 1-based here, as in at(); the clock is set before the build so the
		// activity's "today" is that day.
		SystemClock.setCurrentTimeMillis(at(year, month, day, 12, 0));
		// setup() runs create, start and resume. The package's launch intent gives the activity
		// what a launcher tap would give it.
		mainController = Robolectric.buildActivity(myTimeSheet.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		return main = mainController.get();
	}

	/**
	 * Local wall time with seconds zero; Time counts months from 0, so at(2026, 12, 17, 12, 0)
	 * sets month 11.
	 */
	protected static long at(int year, int month, int day, int hour, int minute) {
		Time t = new Time();
		t.set(0, minute, hour, day, month - 1, year);
		return t.toMillis(false);
	}

	/**
	 * Only hour and minute are set on a fresh Time, so the result is that time of day on the
	 * Time's starting date, with DST ignored.
	 */
	protected static long clock(int hour, int minute) {
		Time t = new Time();
		t.hour = hour;
		t.minute = minute;
		return t.toMillis(true);
	}

	protected static Time time(long millis) {
		Time t = new Time();
		t.set(millis);
		return t;
	}

	/**
	 * The third argument is passed as null and the two counters as 0; a null rate stores a code
	 * with no hour rate.
	 */
	protected long code(String name, String longname, Double rate) {
		return db().createCode(name, longname, null, rate, 0, 0);
	}

	/** An entry from 09:00 lasting its hours. */
	protected long entry(long code, String date, double hours, String comment) {
		// Clock-out is 09:00 plus the hours: 2.5 gives clock(11, 30), since 0.5 × 60 rounds to 30
		// minutes, and 8 gives clock(17, 0). The in and out dates are both the given date, and the
		// break is 00:00.
		return db().createEntry(Long.toString(code), date, hours, comment, clock(9, 0),
				clock(9 + (int) hours, (int) Math.round(hours % 1 * 60)), date, clock(0, 0));
	}

	protected Cursor stored(long entryId) {
		return db().fetchEntrys(entryId);
	}

	protected void menu(int id) {
		// A PopupMenu supplies a real Menu for the activity to inflate into, anchored on a view of
		// the main layout.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.date1)).getMenu();
		main.onCreateOptionsMenu(menu);
		// Preparing applies the activity's visibility and state changes, so the item acts as it
		// would on screen.
		main.onPrepareOptionsMenu(menu);
		// Performing the item runs the activity's onOptionsItemSelected for that id.
		menu.performIdentifierAction(id, 0);
		idle();
	}

	/** Opens the screen that the activity started for a result, with the intent it gave. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) {
		// Reading the next started activity consumes it, so each open() matches one start. The
		// assert fails if a different screen was started.
		opened = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, opened).setup();
		// Kept so tests can recreate the screen that was opened last.
		this.screen = controller;
		return controller.get();
	}

	/** Hands the finished screen's result back to the activity that opened it last. */
	protected void back(Activity to, Activity finished) {
		// Only a finished screen has a result to give back.
		assertEquals(true, finished.isFinishing());
		// The screen's result code and data go to the opener's onActivityResult, paired with the
		// intent it started.
		shadowOf(to).receiveResult(opened, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	protected static void idle() {
		// Runs the tasks queued on the paused main looper, such as dialogs and view updates that
		// clicks post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		// The most recently shown dialog. Time and date pickers are AlertDialogs too, so press()
		// works on them.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void press(int which) {
		// which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
		dialog().getButton(which).performClick();
		idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only sets the text. No click runs and the looper is not idled, so the screen reads the value
	 * when a later button acts.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window of the activity.
		return text(a.getWindow().getDecorView(), id);
	}

	protected String total(int tab) {
		// Each tab holds its own view with the id hours, so the lookup is scoped to the tab's
		// container view.
		return text(main.findViewById(tab), R.id.hours);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The edit tab's row of an entry: its names, edit, +, hours and -. */
	protected TableRow row(long entryId) {
		// The code expects the view with id 10000 plus the entry id to sit directly in the entry's
		// row; its parent is that row.
		return (TableRow) main.findViewById(10000 + (int) entryId).getParent();
	}

	/** The edit tab's button with the given text, or null when it is not shown. */
	protected View button(int textId) {
		ArrayList<View> found = new ArrayList<>();
		// Only the edit tab's table0 is searched, with the label string resolved from resources;
		// the first match is taken.
		main.findViewById(R.id.table0).findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	protected static void pickTime(Activity a, int button, int hour, int minute) {
		click(a, button);
		// Clicking the time button shows a TimePickerDialog. Setting it and pressing positive
		// sends the time to the screen's listener.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	protected static void pickDate(Activity a, int button, int year, int month, int day) {
		click(a, button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is 1-based like at(); DatePicker counts months from 0.
		picker.updateDate(year, month - 1, day);
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
