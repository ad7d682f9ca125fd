/*
 * Checks three rules of the timesheet app: how a fractional hour value splits into whole hours and
 * minutes, how per-code sums over a date range include both end dates and count a missing rate as
 * zero revenue, and how a version 2 database file is carried forward when the app starts. Each
 * test builds its own data, through the inherited helpers or a hand-written SQLite file, before
 * asserting.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RulesTest extends AppTestSupport {

	@Test
	public void hourChangesSplitIntoWholeHoursAndMinutes() {
		timeConversion tc = new timeConversion();
		List<String> split = new ArrayList<>();
		// The negative value keeps its sign on both parts, so -2.5 becomes -2 hours and -30
		// minutes.
		for (double change : new double[] { 0.5, 1.5, -2.5 }) {
			split.add(tc.dblTimetoHour(change) + "h" + tc.dblTimetoMin(change));
		}
		assertEquals(List.of("0h30", "1h30", "-2h-30"), split);
	}

	@Test
	public void sumsTakeBothEndsOfTheRangeAndCountNoRateAsZero() {
		long a = code("A", "Alpha", 40.0);
		long b = code("B", "Beta", null);
		entry(a, "2026-12-01", 2.5, "");
		entry(a, "2026-12-01", 0.25, "");
		entry(b, "2026-12-31", 1.5, "");
		// This entry falls one day before the range, and the next one day after it; neither may
		// appear in the sums.
		entry(a, "2026-11-30", 7, "");
		entry(b, "2027-01-01", 7, "");
		Cursor sum = db().fetchEntrysByDateSum("2026-12-01", "2026-12-31");
		List<String> rows = new ArrayList<>();
		while (sum.moveToNext()) {
			rows.add(sum.getString(sum.getColumnIndex("name")) + " " + sum.getDouble(sum.getColumnIndex("hours"))
					+ " " + sum.getDouble(sum.getColumnIndex("revenue")));
		}
		// A sums 2.5 + 0.25 = 2.75 hours, and at rate 40 that is 110.0; B has no rate, so its
		// revenue is 0.0.
		assertEquals(List.of("A 2.75 110.0", "B 1.5 0.0"), rows);
	}

	@Test
	public void aVersion2DatabaseIsUpgradedWithItsCodesAndEntries() {
		// The database directory may not exist yet, and openOrCreateDatabase cannot create the
		// file without it.
		app.getDatabasePath("data").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data"), null);
		old.execSQL("create table code (_id integer primary key autoincrement, name text, longname text, max real)");
		old.execSQL("create table entry (_id integer primary key autoincrement, codeid text, date text, hours real, comment text)");
		old.execSQL("insert into code (name, longname, max) values ('A', 'Alpha', 100)");
		old.execSQL("insert into entry (codeid, date, hours, comment) values ('1', '2026-12-17', 3, 'old')");
		old.execSQL("insert into entry (codeid, date, hours, comment) values ('1', '2026-12-16', 2, 'older')");
		// Stamping version 2 makes the app's open see an older schema; the last assertion expects
		// version 16 once the app has started.
		old.setVersion(2);
		old.close();
		start(2026, 12, 17);
		// Only the 3-hour entry dated 2026-12-17 counts here, while the next view adds the 2 hours
		// from the 16th for 5.00.
		assertEquals("Total: 3.00 h", total(R.id.textview0));
		assertEquals("Total: 5.00 h", total(R.id.textview2));
		Cursor entry = stored(1);
		// The old date column's value is read back under dateout.
		assertEquals("2026-12-17", entry.getString(entry.getColumnIndex("dateout")));
		assertEquals("old", entry.getString(entry.getColumnIndex("comment")));
		assertEquals(16, SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, 0).getVersion());
	}
}
