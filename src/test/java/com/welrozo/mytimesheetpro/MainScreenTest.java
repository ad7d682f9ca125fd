/*
 * Tests the main screen myTimeSheet and the screens its menu opens. The main screen's tabs show
 * dates and totals that header buttons move, and the edit tab has +, - and buttons for quick
 * entries and copying an earlier day. The day, week and month tabs list per-code hours with
 * revenue and the week's balance. Menu items send reports for the current tab's range, write a CSV
 * to external storage, and open preferences, About and the manual. Preference changes and
 * recreating the screen also change what the tabs show.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class MainScreenTest extends AppTestSupport {

	@Test
	public void startShowsEachTabsDateAndEmptyTotals() {
		start(2026, 12, 17);
		// 2026-12-17 is a Thursday; the week tab shows the week number 51 and the month tab shows
		// the month's name.
		assertEquals("Thu 12/17/26", text(main, R.id.date1));
		assertEquals("Thu 12/17/26", text(main, R.id.date0));
		assertEquals("51", text(main, R.id.date2));
		assertEquals("December", text(main, R.id.date3));
		for (int tab : new int[] { R.id.textview0, R.id.textview1, R.id.textview2, R.id.textview3 }) {
			assertEquals("Total: 0.00 h", total(tab));
		}
		int[] names = { R.string.main_tab0_name, R.string.main_tab1_name, R.string.main_tab2_name, R.string.main_tab3_name };
		// Each tab is made current in turn, and its indicator label is checked against its name
		// string.
		for (int i = 3; i >= 0; i--) {
			main.getTabHost().setCurrentTab(i);
			assertEquals(main.getString(names[i]), shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getIndicatorLabel());
		}
	}

	@Test
	public void headerButtonsMoveEachTabAndRebuildIt() {
		long a = code("A", "Alpha", null);
		entry(a, "2026-12-18", 2, "");
		entry(a, "2026-12-21", 3, "");
		entry(a, "2027-01-15", 4, "");
		start(2026, 12, 17);
		// Each tab moves forward one step. The day tabs go to Fri 18 Dec, with 2.00 h. The week
		// tab goes to week 52, which holds only the 21st (3.00 h), so week 51 ran 14 to 20 Dec.
		// The month tab goes to January, with 4.00 h.
		click(main, R.id.dayedit_add1);
		click(main, R.id.day_add1);
		click(main, R.id.day_add2);
		click(main, R.id.day_add3);
		assertEquals("Fri 12/18/26", text(main, R.id.date1));
		assertEquals("Total: 2.00 h", total(R.id.textview0));
		assertEquals("Total: 2.00 h", total(R.id.textview1));
		assertEquals("52", text(main, R.id.date2));
		assertEquals("Total: 3.00 h", total(R.id.textview2));
		assertEquals("January", text(main, R.id.date3));
		assertEquals("Total: 4.00 h", total(R.id.textview3));
		// Moving the month back to December gives 2 + 3 = 5.00 h; the edit tab returns to Thu 17
		// Dec.
		click(main, R.id.day_decr3);
		click(main, R.id.dayedit_decr1);
		assertEquals("December", text(main, R.id.date3));
		assertEquals("Total: 5.00 h", total(R.id.textview3));
		assertEquals("Thu 12/17/26", text(main, R.id.date1));
	}

	@Test
	public void plusAndMinusStepHoursAndClockOut() {
		// Sets the step that + and - use to 1.5 h.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time", "1.5").commit();
		long id = entry(code("A", "Alpha", null), "2026-12-17", 8, "");
		start(2026, 12, 17);
		// + adds the step: 8 becomes 9.50 h, and clock-out moves from 17:00 to 18:30. The month
		// tab shows the new total too.
		row(id).getChildAt(2).performClick();
		assertEquals("9.50", ((TextView) row(id).getChildAt(3)).getText().toString());
		assertEquals("Total: 9.50 h", total(R.id.textview3));
		Cursor entry = stored(id);
		Time out = time(entry.getLong(entry.getColumnIndex("clockoutMilli")));
		assertEquals("18:30", out.hour + ":" + out.minute);
		// Child 4 is -. Two steps take 9.5 to 6.5 h and clock-out to 15:30.
		row(id).getChildAt(4).performClick();
		row(id).getChildAt(4).performClick();
		entry = stored(id);
		out = time(entry.getLong(entry.getColumnIndex("clockoutMilli")));
		assertEquals(6.5, entry.getDouble(entry.getColumnIndex("hours")), 0);
		assertEquals("15:30", out.hour + ":" + out.minute);
	}

	@Test
	public void quickEntryStoresZeroHoursForChosenOrNewCode() {
		start(2026, 12, 17);
		button(R.string.main_add_new_quick_entry).performClick();
		idle();
		// With no code stored, the list still holds <New>.
		shadowOf(dialog()).clickOnItem(0);
		// Saving the new code A also books a zero-hour entry for it on this day, as the final
		// count of three shows.
		Code code = open(main, Code.class);
		type(code, R.id.pref_short, "A");
		type(code, R.id.pref_name, "Alpha");
		click(code, R.id.code_pref_save);
		back(main, code);
		button(R.string.main_add_new_quick_entry).performClick();
		idle();
		// Item 1 is the stored code A, which books another zero-hour A entry without opening a
		// screen.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		button(R.string.main_add_new_quick_entry).performClick();
		idle();
		// The positive button leads to a new code again; saving B adds the third entry.
		press(DialogInterface.BUTTON_POSITIVE);
		code = open(main, Code.class);
		type(code, R.id.pref_short, "B");
		type(code, R.id.pref_name, "Beta");
		click(code, R.id.code_pref_save);
		back(main, code);
		Cursor day = db().fetchEntrysByDate("2026-12-17", "2026-12-17");
		assertEquals(3, day.getCount());
		List<String> names = new ArrayList<>();
		while (day.moveToNext()) {
			names.add(day.getString(day.getColumnIndex("name")) + " " + day.getDouble(day.getColumnIndex("hours")));
		}
		assertEquals(List.of("A 0.0", "A 0.0", "B 0.0"), names);
		// Three rows of three lines each, then the add buttons.
		assertEquals(10, ((TableLayout) main.findViewById(R.id.table0)).getChildCount());
	}

	@Test
	public void copyTakesOnlyTheLatestEarlierDay() {
		long a = code("A", "Alpha", null);
		long b = code("B", "Beta", null);
		entry(a, "2026-12-15", 2, "latest");
		entry(b, "2026-12-15", 1, "latest");
		entry(b, "2026-12-14", 3, "older");
		entry(b, "2026-12-18", 5, "later");
		start(2026, 12, 17);
		// The copy takes the latest day before the 17th that has entries, the 15th, with 2 + 1 =
		// 3.00 h. The 14th is older and the 18th is later, so neither is copied.
		button(R.string.main_copy_prev_day_btn).performClick();
		idle();
		Cursor day = db().fetchEntrysByDate("2026-12-17", "2026-12-17");
		assertEquals(2, day.getCount());
		while (day.moveToNext()) {
			assertEquals("latest", day.getString(day.getColumnIndex("comment")));
		}
		assertEquals("Total: 3.00 h", total(R.id.textview0));
		// With entries on the day, the copy button is no longer shown.
		assertNull(button(R.string.main_copy_prev_day_btn));
	}

	/**
	 * Each child of a totals table is a TableLayout whose first row holds the code's label and its
	 * hours.
	 */
	private static List<String> rows(TableLayout tab) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < tab.getChildCount(); i++) {
			TableRow row = (TableRow) ((TableLayout) tab.getChildAt(i)).getChildAt(0);
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	@Test
	public void totalsListCodesWithHoursRevenueAndWeekBalance() {
		long a = code("A", "Consulting for the client", 40.0);
		long b = code("B", "Beta", null);
		entry(a, "2026-12-17", 2.5, "");
		entry(b, "2026-12-17", 1.5, "");
		entry(a, "2026-12-15", 1, "");
		entry(b, "2026-12-02", 2, "");
		start(2026, 12, 17);
		// The long name shows as its first 17 characters plus "...". Codes are listed with their
		// day hours.
		assertEquals(List.of("A [Consulting for th...] 2.50 h", "B [Beta] 1.50 h"), rows(main.findViewById(R.id.table1)));
		assertEquals("Total: 4.00 h", total(R.id.textview1));
		// Revenue is 2.5 h × 40 = 100.00 for A; B has no rate and adds nothing.
		assertEquals("$: 100.00", text(main.findViewById(R.id.textview1), R.id.revenue));
		// The week of 14 to 20 Dec holds 2.5 + 1.5 + 1 = 5.00 h, with A's 3.5 h × 40 = 140.00.
		assertEquals("Total: 5.00 h", total(R.id.textview2));
		assertEquals("$: 140.00", text(main.findViewById(R.id.textview2), R.id.revenue));
		// 5.00 h worked against the week's hours the app starts with gives -35.00, a target of 40
		// h.
		assertEquals(" +/-: -35.00 h", text(main, R.id.week_sum));
		// The month also counts B's entry on the 2nd: A 3.50 h, B 3.50 h, for a total of 7.00 h.
		assertEquals(List.of("A [Consulting for th...] 3.50 h", "B [Beta] 3.50 h"), rows(main.findViewById(R.id.table3)));
		assertEquals("Total: 7.00 h", total(R.id.textview3));
	}

	private Intent chosen() {
		// The app sends its intents through a chooser; the wrapped intent is returned for
		// checking.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void reportsAreSentForTheTabsRange() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("address", "boss@example.com")
				.putString("subject", "Hours").commit();
		long a = code("A", "Alpha", 40.0);
		entry(a, "2026-12-17", 2.5, "build");
		entry(a, "2026-12-15", 1, "plan\nfix");
		start(2026, 12, 17);
		// On tab 1 the report covers only the shown day, 17 Dec.
		main.getTabHost().setCurrentTab(1);
		menu(R.id.email);
		Intent sent = chosen();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("boss@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hours", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("\n Report 2026-12-17 to 2026-12-17\n\nTotal 2.50 hours.\nTotal revenue 100.00\n"
				+ "__________________________________\n\n A [Alpha]\t 2.5\n", sent.getStringExtra(Intent.EXTRA_TEXT));
		main.getTabHost().setCurrentTab(2);
		// On the week tab the range is 14 to 20 Dec. The full report lists entries by day, and the
		// comment's line break becomes a comma.
		menu(R.id.emailfull);
		String full = chosen().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(full, full.startsWith("\n Report 2026-12-14 to 2026-12-20\n\nTotal 3.50 hours.\nTotal revenue 140.00\n"));
		assertTrue(full, full.endsWith("\n 2026-12-15: \n A [Alpha]:  plan,fix\t 1.0 hours\t $40.0\n"
				+ "\n 2026-12-17: \n A [Alpha]:  build\t 2.5 hours\t $100.0\n"));
	}

	@Test
	public void csvFileIsWrittenToTheCardAndOpenedOrAttached() throws Exception {
		long a = code("A", "Alpha", 40.0);
		entry(a, "2026-12-17", 2.5, "say \"hi\"");
		start(2026, 12, 17);
		main.getTabHost().setCurrentTab(3);
		menu(R.id.CSVfile);
		// Storage is not yet marked mounted, so the export stops with a toast.
		assertEquals(main.getString(R.string.main_no_sd_card), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(R.id.CSVfile);
		// The name carries the month tab's range, 1 to 31 Dec.
		File csv = new File(Environment.getExternalStorageDirectory(), "timesheet/mytimesheet__2026-12-01_2026-12-31.csv");
		// The comment is quoted, with its inner quotes doubled; revenue is 2.5 × 40 = 100.0.
		assertEquals("Date,Code,Name,Hours,Revenue,Comments\n2026-12-17,A,Alpha,2.5,100.0,\"say \"\"hi\"\"\"\n",
				new String(Files.readAllBytes(csv.toPath())));
		Intent view = chosen();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(csv), view.getData());
		assertEquals("text/csv", view.getType());
		// Deleted so the next check shows that emailing the CSV writes the file again.
		csv.delete();
		menu(R.id.emailCSVfull);
		Intent sent = chosen();
		// The CSV is attached as a file URI built from the path.
		assertEquals(Uri.parse("file://" + csv), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(" A [Alpha]:  say \"hi\"\t 2.5 hours"));
		assertTrue(csv.exists());
	}

	private static boolean change(Preference preference, String value) {
		// No UI is shown, so the listener is called directly; false means the value is refused.
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void preferencesRefuseNonNumbersAndANewStepIsUsedAtOnce() {
		long id = entry(code("A", "Alpha", null), "2026-12-17", 8, "");
		start(2026, 12, 17);
		menu(R.id.options);
		Preferences preferences = open(main, Preferences.class);
		EditTextPreference step = (EditTextPreference) preferences.findPreference("time");
		assertEquals(false, change(step, "abc"));
		assertEquals(main.getString(R.string.preferences_toast_unvalid_number), toast());
		assertEquals(false, change(preferences.findPreference("week_work_hours"), "x"));
		assertTrue(change(step, "1.0"));
		// The listener only validates. setText stores the value, which the next + then reads: 8 +
		// 1.0 = 9.00 h.
		step.setText("1.0");
		row(id).getChildAt(2).performClick();
		assertEquals("Total: 9.00 h", total(R.id.textview0));
	}

	@Test
	public void weekStartsOnTheLatestStartDayOnOrBeforeToday() {
		long a = code("A", "Alpha", null);
		entry(a, "2026-12-13", 8, "");
		entry(a, "2026-12-14", 1, "");
		entry(a, "2026-12-20", 2, "");
		entry(a, "2026-12-21", 4, "");
		// Sun 20 Dec falls in the week starting Mon the 14th, which holds 1 + 2 = 3.00 h. The 13th
		// is in the week before and the 21st in the week after.
		start(2026, 12, 20);
		assertEquals("Total: 3.00 h", total(R.id.textview2));
	}

	@Test
	public void aNewWeekStartShowsTheWeekThatHoldsTheShownFirstDay() {
		long a = code("A", "Alpha", null);
		entry(a, "2026-12-11", 8, "");
		entry(a, "2026-12-12", 1, "");
		entry(a, "2026-12-18", 2, "");
		entry(a, "2026-12-19", 4, "");
		start(2026, 12, 17);
		menu(R.id.options);
		ListPreference weekStart = (ListPreference) open(main, Preferences.class).findPreference("week_start_day");
		// Value 6 is Saturday in Time's numbering. The week that holds Thu the 17th now runs from
		// Sat the 12th to Fri the 18th: 1 + 2 = 3.00 h, week 50. The main screen updates at once.
		weekStart.setValue("6");
		assertEquals("50", text(main, R.id.date2));
		assertEquals("Total: 3.00 h", total(R.id.textview2));
		assertEquals(List.of("A [Alpha] 3.00 h"), rows(main.findViewById(R.id.table2)));
	}

	@Test
	public void aboutShowsVersionAndOpensWebAndMail() {
		start(2026, 12, 17);
		menu(R.id.about);
		About about = open(main, About.class);
		// The label joins the app name, two spaces and the version name.
		assertEquals(main.getString(R.string.app_name) + "  v1.0", text(about, R.id.a_app_label));
		click(about, R.id.a_web);
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(main.getString(R.string.web)), web.getData());
		click(about, R.id.a_email);
		assertEquals(Uri.parse("mailto:" + main.getString(R.string.email)), shadowOf(about).getNextStartedActivity().getData());
		// The recommendation is a mail with an empty mailto address; its text ends with the
		// download string.
		click(about, R.id.a_recomend_friend);
		Intent recommend = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse("mailto:"), recommend.getData());
		assertEquals(main.getString(R.string.app_name), recommend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.download)));
		click(about, R.id.a_ok);
		assertTrue(about.isFinishing());
	}

	@Test
	public void manualOpensItsAddress() {
		start(2026, 12, 17);
		menu(R.id.manual);
		Intent manual = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, manual.getAction());
		assertEquals(Uri.parse(main.getString(R.string.manual_adress)), manual.getData());
	}

	@Test
	public void recreatedMainKeepsItsDatesAndTab() {
		start(2026, 12, 17);
		click(main, R.id.dayedit_add1);
		click(main, R.id.day_add2);
		main.getTabHost().setCurrentTab(2);
		// The tab index and both moved dates survive the recreate.
		main = mainController.recreate().get();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("Fri 12/18/26", text(main, R.id.date1));
		assertEquals("52", text(main, R.id.date2));
	}
}
