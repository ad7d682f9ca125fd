/*
 * Tests the Entry screen as reached from the main screen's add item, or directly. Hours are
 * computed from the picked in, out and break times, and an out date a day later adds 24 hours,
 * even across a year's end. Save is refused without a code, or when the in date is after the out
 * date. An entry is edited from its row on the edit tab, where typed hours move the clock-out
 * time. Delete is confirmed before it runs, and unsaved fields survive a recreate.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.format.Time;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EntryTest extends AppTestSupport {

	private Entry addFromMenu() {
		// Every test here runs on Thursday 2026-12-17.
		start(2026, 12, 17);
		menu(R.id.add);
		return open(main, Entry.class);
	}

	private void choose(Entry entry, int position) {
		((Spinner) entry.findViewById(R.id.code_selected)).setSelection(position);
		idle();
	}

	/**
	 * Hour and minute are joined without padding, so 18:30 gives "18:30" and 09:05 would give
	 * "9:5".
	 */
	private static String clockOut(Cursor entry) {
		Time out = time(entry.getLong(entry.getColumnIndex("clockoutMilli")));
		return out.hour + ":" + out.minute;
	}

	@Test
	public void addStoresTheComputedHoursAndTheTabsShowIt() {
		long a = code("A", "Alpha", null);
		Entry entry = addFromMenu();
		choose(entry, 1);
		pickTime(entry, R.id.code_in_time, 9, 15);
		pickTime(entry, R.id.code_out_time, 17, 45);
		pickTime(entry, R.id.code_break_time, 0, 30);
		// 09:15 to 17:45 is 8.5 h, less the 0:30 break, is 8.0.
		assertEquals("8.0", text(entry, R.id.code_time));
		// A comma decimal mark, which the refresh button takes too.
		type(entry, R.id.code_time, "8,0");
		type(entry, R.id.code_comment, "report");
		// OK stores the entry and finishes Entry; back() then lets the main screen rebuild its
		// tabs.
		click(entry, R.id.code_ok);
		back(main, entry);
		Cursor day = db().fetchEntrysByDate("2026-12-17", "2026-12-17");
		assertTrue(day.moveToFirst());
		assertEquals(a, day.getLong(day.getColumnIndex("codeid")));
		assertEquals(8.0, day.getDouble(day.getColumnIndex("hours")), 0);
		assertEquals("report", day.getString(day.getColumnIndex("comment")));
		assertEquals("Total: 8.00 h", total(R.id.textview0));
		// textview3 is the month tab; with the only entry in both ranges, the day and month totals
		// agree.
		assertEquals("Total: 8.00 h", total(R.id.textview3));
	}

	@Test
	public void anOutDateADayLaterAddsADay() {
		code("A", "Alpha", null);
		Entry entry = addFromMenu();
		pickTime(entry, R.id.code_in_time, 22, 0);
		pickTime(entry, R.id.code_out_time, 6, 30);
		pickDate(entry, R.id.code_out_date, 2026, 12, 18);
		// 22:00 on the 17th to 06:30 on the 18th is 8.5 h.
		assertEquals("8.5", text(entry, R.id.code_time));
		pickDate(entry, R.id.code_in_date, 2026, 12, 31);
		pickDate(entry, R.id.code_out_date, 2027, 1, 1);
		// The same span from 31 Dec to 1 Jan across the year's end also gives 8.5 h.
		assertEquals("8.5", text(entry, R.id.code_time));
	}

	@Test
	public void entryOpenedWithoutExtrasAddsANewEntryForToday() {
		long a = code("A", "Alpha", null);
		SystemClock.setCurrentTimeMillis(at(2026, 12, 17, 12, 0));
		// No entryid extra, so Entry starts a new entry dated from the device clock.
		Entry entry = Robolectric.buildActivity(Entry.class, new Intent(app, Entry.class)).setup().get();
		assertEquals("Thu, Dec 17, 2026", text(entry, R.id.code_in_date));
		choose(entry, 1);
		pickTime(entry, R.id.code_out_time, 8, 0);
		click(entry, R.id.code_ok);
		Cursor day = db().fetchEntrysByDate("2026-12-17", "2026-12-17");
		assertTrue(day.moveToFirst());
		assertEquals(a, day.getLong(day.getColumnIndex("codeid")));
	}

	@Test
	public void saveWarnsWithoutACodeOrWithTheInDateAfterTheOutDate() {
		code("A", "Alpha", null);
		Entry entry = addFromMenu();
		pickTime(entry, R.id.code_out_time, 8, 0);
		click(entry, R.id.code_ok);
		// Without a code the first warning is shown; the positive button dismisses it and the
		// screen stays.
		assertEquals(entry.getString(R.string.entry_warning_save), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		choose(entry, 1);
		// The in date is now the 18th while the out date stays the 17th, so the second warning is
		// shown.
		pickDate(entry, R.id.code_in_date, 2026, 12, 18);
		click(entry, R.id.code_ok);
		assertEquals(entry.getString(R.string.entry_warning_save2), shadowOf(dialog()).getMessage().toString());
		assertEquals(false, entry.isFinishing());
		assertEquals(0, db().fetchAllEntrys().getCount());
	}

	@Test
	public void editOpensTheRowAndTypedHoursMoveTheClockOut() {
		long a = code("A", "Alpha", null);
		long b = code("B", "Beta", null);
		long id = entry(b, "2026-12-17", 8, "notes");
		start(2026, 12, 17);
		TableRow row = row(id);
		TableLayout names = (TableLayout) row.getChildAt(0);
		TableLayout table = (TableLayout) main.findViewById(R.id.table0);
		// The first view of each of the two name lines, the edit button, and the first view of
		// table0's second child. Each starts Entry for a result with this entry's id, and the loop
		// consumes each started intent.
		for (android.view.View view : new android.view.View[] { ((TableRow) names.getChildAt(0)).getChildAt(0),
				((TableRow) names.getChildAt(1)).getChildAt(0), row.getChildAt(1),
				((TableRow) ((TableLayout) table.getChildAt(1)).getChildAt(0)).getChildAt(0) }) {
			view.performClick();
			assertEquals(id, shadowOf(main).getNextStartedActivityForResult().intent.getLongExtra("entryid", 0));
		}
		// Clicked again so that open() has a start to build.
		row.getChildAt(1).performClick();
		Entry entry = open(main, Entry.class);
		assertEquals(b, ((Spinner) entry.findViewById(R.id.code_selected)).getSelectedItemId());
		assertEquals("8.0", text(entry, R.id.code_time));
		assertEquals("notes", text(entry, R.id.code_comment));
		// The in time is padded with spaces and shown in 12-hour form.
		assertEquals(" 9:00 AM ", text(entry, R.id.code_in_time));
		assertEquals("Thu, Dec 17, 2026", text(entry, R.id.code_out_date));
		type(entry, R.id.code_time, "9.5");
		// Refresh takes the typed 9.5 h and moves the clock-out: 09:00 plus 9.5 h is 18:30.
		click(entry, R.id.code_refresh);
		// The entry was stored under B; position 1 switches it to A.
		choose(entry, 1);
		click(entry, R.id.code_ok);
		back(main, entry);
		Cursor stored = stored(id);
		assertEquals(9.5, stored.getDouble(stored.getColumnIndex("hours")), 0);
		assertEquals("18:30", clockOut(stored));
		assertEquals(a, stored.getLong(stored.getColumnIndex("codeid")));
		assertEquals("Total: 9.50 h", total(R.id.textview0));
	}

	@Test
	public void deleteAsksAndRemovesOnlyAfterYes() {
		long id = entry(code("A", "Alpha", null), "2026-12-17", 8, "");
		start(2026, 12, 17);
		row(id).getChildAt(1).performClick();
		Entry entry = open(main, Entry.class);
		click(entry, R.id.code_delete);
		// The negative button keeps the entry.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, stored(id).getCount());
		click(entry, R.id.code_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(entry.getString(R.string.code_toast_comfirm), toast());
		back(main, entry);
		assertEquals(0, stored(id).getCount());
		// With the only entry deleted, the day total drops to 0.00 h.
		assertEquals("Total: 0.00 h", total(R.id.textview0));
	}

	@Test
	public void recreatedEntryKeepsUnsavedFields() {
		code("A", "Alpha", null);
		Entry entry = addFromMenu();
		pickTime(entry, R.id.code_in_time, 9, 0);
		pickTime(entry, R.id.code_out_time, 12, 0);
		pickTime(entry, R.id.code_break_time, 0, 15);
		pickDate(entry, R.id.code_out_date, 2026, 12, 18);
		// A comma mark, which the screen shows back as "2.5" after the recreate.
		type(entry, R.id.code_time, "2,5");
		type(entry, R.id.code_comment, "draft");
		String in = text(entry, R.id.code_in_time), out = text(entry, R.id.code_out_time);
		// screen is the controller of the Entry opened by addFromMenu().
		entry = (Entry) screen.recreate().get();
		assertEquals("2.5", text(entry, R.id.code_time));
		assertEquals("draft", text(entry, R.id.code_comment));
		assertEquals(in, text(entry, R.id.code_in_time));
		assertEquals(out, text(entry, R.id.code_out_time));
		// The break time is shown zero-padded in 24-hour form.
		assertEquals(" 00:15 ", text(entry, R.id.code_break_time));
		assertEquals("Fri, Dec 18, 2026", text(entry, R.id.code_out_date));
	}
}
