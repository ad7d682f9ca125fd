/*
 * Stores and queries timesheet data in a local SQLite database with three tables: charge codes,
 * time entries that refer to a code by its _id, and companies that codes refer to. A caller builds
 * the adapter with a Context and calls open(), which fills mDb with a writable database. The
 * caller then uses the create, update, delete and fetch methods and calls close() at the end. The
 * nested helper builds the schema on first use and migrates older databases one version step at a
 * time. Report queries join entries to codes and return either one row per entry or totals per
 * code, with revenue computed as hours times the code's hourly rate.
 */
package com.welrozo.mytimesheetpro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

public class DbAdapter {
	/**
	 * Column names that several tables share. _id is the autoincrement primary key of every table,
	 * and entry.codeid holds the _id of a code row.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "companyid";
	public static final String KEY_CODEID = "codeid";

	private static final String CODE_DATABASE_TABLE = "code";
	public static final String CODE_KEY_MAX = "max";
	public static final String CODE_KEY_LONGNAME = "longname";
	public static final String CODE_HOUR_RATE = "hour_rate";
	public static final String CODE_KEY_DEFAULT = "def";
	
	private static final String ENTRY_DATABASE_TABLE = "entry";
	public static final String ENTRY_KEY_DATE = "date";
	public static final String ENTRY_KEY_CLOCKIN = "clockin";
	public static final String ENTRY_KEY_CLOCKIN_MILLIS = "clockinMilli";
	public static final String ENTRY_KEY_COMMENT = "comment";
	public static final String ENTRY_KEY_CLOCKOUT = "clockout";
	public static final String ENTRY_KEY_CLOCKOUT_MILLIS = "clockoutMilli";
	public static final String ENTRY_KEY_DATE_OUT = "dateout";
	public static final String ENTRY_KEY_CLOCKBREAK_MILLIS = "clockbreakMilli";
	public static final String ENTRY_KEY_HOURS = "hours";
	/**
	 * Not a stored column: it is the alias that the report queries give to their computed
	 * hours-times-rate column.
	 */
	public static final String ENTRY_FUNC_REVENUE = "revenue";
	
	private static final String COMPANY_DATABASE_TABLE = "company";
	public static final String COMPANY_NAME = "name";
	public static final String COMPANY_EMAIL = "email";
	public static final String COMPANY_DEFAULT = "def";	
	
	private static final String DATABASE_NAME = "data";

	/**
	 * When this number is higher than the version stored in an existing database, SQLiteOpenHelper
	 * calls onUpgrade, so each raise needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 16;

	private DatabaseHelper mDbHelper;
	/**
	 * Stays null until open() runs, and every data method below reads it.
	 */
	private SQLiteDatabase mDb;
	private final Context mCtx;	

	/**
	 * Queries name these columns directly, so a column added to any create statement also needs an
	 * onUpgrade step that adds it to existing databases.
	 */
	private static final String CODE_DATABASE_CREATE =
		        "create table code ( _id integer primary key autoincrement, name text , longname text, max real, hour_rate real, companyid interger, def integer );";
	
	/**
	 * Dates are stored as text, while clock-in, clock-out and break times are stored as integer
	 * epoch milliseconds.
	 */
	private static final String ENTRY_DATABASE_CREATE =
			"create table entry ( _id integer primary key autoincrement, codeid text ,date text ,hours real ,comment text ,clockinMilli integer,  clockoutMilli integer,  dateout text, clockbreakMilli integer  );";
	
	private static final String COMPANY_DATABASE_CREATE =
			"create table company ( _id integer primary key autoincrement,"
			+ " name text ,email text ,def integer );";
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CODE_DATABASE_CREATE);
			db.execSQL(ENTRY_DATABASE_CREATE);
			db.execSQL(COMPANY_DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The version checks are cumulative, not exclusive: a database at version 2 runs every
			// block below in order, so later blocks can rely on the columns that earlier blocks
			// add.
			if (oldVersion < 3) {
			// This allows older users to migrate to DB v3	
				String alter_code = "ALTER TABLE " + CODE_DATABASE_TABLE
						+ " ADD " + CODE_HOUR_RATE + " real ";
				db.execSQL(alter_code);
				String alter_entry = "ALTER TABLE " + ENTRY_DATABASE_TABLE
						+ " ADD " + ENTRY_KEY_CLOCKIN + " text ";
				db.execSQL(alter_entry);
				}
			if (oldVersion < 4) {
			// This allows older users to migrate to DB v4	
				String alter_entry = "ALTER TABLE " + ENTRY_DATABASE_TABLE
						+ " ADD " + ENTRY_KEY_CLOCKOUT + " text ";
				db.execSQL(alter_entry);
				}			
			if (oldVersion < 5) {
			// This allows older users to migrate to DB v5	
				String alter_code = "ALTER TABLE " + CODE_DATABASE_TABLE
						+ " ADD " + KEY_COMPANY + " integer ";
				db.execSQL(alter_code);
				
				String alter_code2 = "ALTER TABLE " + CODE_DATABASE_TABLE
						+ " ADD " + CODE_KEY_DEFAULT + " integer ";
				db.execSQL(alter_code2);
				
				// Databases older than version 5 have no company table yet, so this step creates
				// it with the same statement onCreate uses.
				db.execSQL(COMPANY_DATABASE_CREATE);
				}
				// The entry table is rebuilt instead of altered. Five columns are copied to a
				// temporary table, the old table is dropped, the current schema is created, and
				// the rows are copied back. The text clockin and clockout columns added in earlier
				// steps are not carried over.
				if (oldVersion < 16) {
			// This allows older users to migrate to DB v16
					db.execSQL("CREATE TEMPORARY TABLE t1_backup(x,a,b,c,d)");
					db.execSQL("INSERT INTO t1_backup SELECT  _id,codeid,date,hours,comment FROM entry");
					db.execSQL("DROP TABLE entry");
					db.execSQL("create table entry ( _id integer primary key autoincrement, codeid text ,date text ,hours real ,comment text ,clockinMilli integer,  clockoutMilli integer,  dateout text, clockbreakMilli integer  );");
					// The insert is positional: b, the old date, fills both date and dateout, so a
					// migrated entry starts and ends on the same day. The three millisecond
					// columns become null, which is the case updateEntry(rowId, change) checks for
					// before it moves a clock-out.
					db.execSQL(" INSERT INTO entry SELECT x,a,b,c,d, null, null, b, null FROM t1_backup");
					db.execSQL("DROP TABLE t1_backup");
				}
	
	    }
      
	}

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase is the call that triggers onCreate or onUpgrade. Returning this allows
	 * new DbAdapter(ctx).open() in one expression. This method must run before any other method
	 * that uses mDb.
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database that the helper holds. mDb still points at the closed database
	 * afterwards, so open() has to be called again before further use.
	 */
	public void close() {
		mDbHelper.close();
	}

	
	
	/**
	 * Returns the new row's _id, or -1 if the insert fails. A null max or hourrate is stored as
	 * NULL, and the revenue queries then count that rate as 0.
	 */
	public long createCode(String name, String longname, Double max, Double hourrate, int companyid, int def) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(CODE_KEY_MAX, max);
		initialValues.put(CODE_KEY_LONGNAME, longname);
		initialValues.put(CODE_HOUR_RATE, hourrate);
		initialValues.put(KEY_COMPANY, companyid);
		initialValues.put(CODE_KEY_DEFAULT, def);

		return mDb.insert(CODE_DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Entries are removed only when a code row was actually deleted, so a missing rowId leaves
	 * every entry untouched and returns false.
	 */
	public boolean deleteCodeandEntrys(long rowId) {
		Boolean delete_status = false;

		delete_status = mDb.delete(CODE_DATABASE_TABLE, KEY_ROWID + "="
				+ rowId, null) > 0;
		// If a code is deleted. delete everything tied to the
		// code too.
		if (delete_status) {
			mDb.delete(ENTRY_DATABASE_TABLE, KEY_CODEID + "=" + rowId, null);
		}
		return delete_status;

	}

	/**
	 * Overwrites every column of the code row, so callers pass all fields and not just the changed
	 * ones. Returns true when at least one row matched rowId.
	 */
	public boolean updateCode(long rowId, String name, String longname,
			Double max, Double hourrate, int companyid, int def) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(CODE_KEY_MAX, max);
		args.put(CODE_KEY_LONGNAME, longname);
		args.put(CODE_HOUR_RATE, hourrate);
		args.put(KEY_COMPANY, companyid);
		args.put(CODE_KEY_DEFAULT, def);

		return mDb.update(CODE_DATABASE_TABLE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * The cursor comes back already moved to its first row. If no code has this _id, the cursor is
	 * empty and moveToFirst leaves it unpositioned.
	 */
	public Cursor fetchCode(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, CODE_DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_NAME, CODE_KEY_LONGNAME, CODE_KEY_MAX, CODE_HOUR_RATE,
				KEY_COMPANY, CODE_KEY_DEFAULT }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Builds a list for a picker. A synthetic row with _id -1 and the localized "New" label in
	 * angle brackets is joined by UNION to one row per code. Each code row shows its name plus up
	 * to longnameLengt characters of its long name. Example: name ABC, long name Project, length 3
	 * gives "ABC [Pro]". The leading space of the synthetic label makes it sort before names that
	 * start with letters or digits.
	 */
	public Cursor fetchAllCodeNames(int longnameLengt, Activity activity) {
		// Return the name + the # of char's from longname in brackets
		String sqlTmp = "select -1 as  _id, ' <"
				+ activity.getResources().getString(R.string.New) + ">' as "
				+ KEY_NAME + ", 0 as "+ CODE_KEY_DEFAULT + " UNION ";

		sqlTmp += " SELECT " + KEY_ROWID + ", " + KEY_NAME + " || ' [' || substr("+ CODE_KEY_LONGNAME+", 1, "+ longnameLengt +")" // Charge-out name and description 
				+ " || ']' AS " + KEY_NAME + ", " + CODE_KEY_DEFAULT + " FROM "
				+ CODE_DATABASE_TABLE + " ORDER BY " + KEY_NAME;

		return mDb.rawQuery(sqlTmp, null);

	}

	/**
	 * Returns the new entry's _id, or -1 on failure. codeid should be the _id of an existing code,
	 * because the report queries inner-join on it and leave out entries whose code is missing.
	 */
	public long createEntry(String codeid, String date, Double hours,
			String comment, long clockinMilli, long clockoutMilli,
			String dateOut, long clockbreakMilli) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CODEID, codeid);
		initialValues.put(ENTRY_KEY_DATE, date);
		initialValues.put(ENTRY_KEY_HOURS, hours);
		initialValues.put(ENTRY_KEY_COMMENT, comment);
		initialValues.put(ENTRY_KEY_CLOCKIN_MILLIS, clockinMilli); 
		initialValues.put(ENTRY_KEY_CLOCKOUT_MILLIS, clockoutMilli); 
		initialValues.put(ENTRY_KEY_DATE_OUT, dateOut);
		initialValues.put(ENTRY_KEY_CLOCKBREAK_MILLIS, clockbreakMilli);
		


		return mDb.insert(ENTRY_DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Copies the entries of the latest date before newDate onto newDate and returns how many rows
	 * it copied. Rows are read newest date first, and the loop stops at the first row whose date
	 * differs from the first row's date. Example: two entries on d2 and one on d1, with d1 < d2 <
	 * newDate, gives two copies dated newDate and a result of 2. If no entry is earlier than
	 * newDate, the cursor is empty and the result is 0. Dates are compared as text.
	 */
	public int copyPreviousDayEntry(String newDate) {

		int copiedRecords = 0;

		Cursor mCursor = mDb.query(ENTRY_DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_CODEID, ENTRY_KEY_DATE, ENTRY_KEY_HOURS,
				ENTRY_KEY_COMMENT, ENTRY_KEY_CLOCKIN_MILLIS, 
				ENTRY_KEY_CLOCKOUT_MILLIS, ENTRY_KEY_CLOCKBREAK_MILLIS}, ENTRY_KEY_DATE
				+ " < ?", new String[] { String.valueOf(newDate) }, null, null, ENTRY_KEY_DATE + " desc");

		ContentValues initialValues = new ContentValues();

		String previousDate = "";

		for (int i = 0, numRows = mCursor.getCount(); i < numRows; i++) {
			mCursor.moveToPosition(i);

			// A single ContentValues object is reused for every row, so it is cleared each time to
			// avoid carrying over values from the previous copy.
			initialValues.clear();

			// Wont't copy values that are not x days from the last date b'cos
			// it's just duplicating the last days worth of entries.
			if (previousDate != ""
					&& !mCursor.getString(
							mCursor.getColumnIndex(ENTRY_KEY_DATE)).equals(
							previousDate))
				break;
			// The first row fixes previousDate. Every later row must carry that same date, or the
			// break above ends the copy.
			previousDate = mCursor.getString(mCursor
					.getColumnIndex(ENTRY_KEY_DATE));

			initialValues.put(KEY_CODEID, mCursor.getLong(mCursor
					.getColumnIndex(KEY_CODEID)));
			initialValues.put(ENTRY_KEY_DATE, newDate);
			initialValues.put(ENTRY_KEY_HOURS, mCursor.getDouble(mCursor
					.getColumnIndex(ENTRY_KEY_HOURS)));
			initialValues.put(ENTRY_KEY_COMMENT, mCursor.getString(mCursor
					.getColumnIndex(ENTRY_KEY_COMMENT)));
			initialValues.put(ENTRY_KEY_CLOCKIN_MILLIS, mCursor.getDouble(mCursor
					.getColumnIndex(ENTRY_KEY_CLOCKIN_MILLIS)));
			initialValues.put(ENTRY_KEY_CLOCKOUT_MILLIS, mCursor.getDouble(mCursor
					.getColumnIndex(ENTRY_KEY_CLOCKOUT_MILLIS)));
			initialValues.put(ENTRY_KEY_CLOCKBREAK_MILLIS, mCursor.getDouble(mCursor
					.getColumnIndex(ENTRY_KEY_CLOCKBREAK_MILLIS)));
			// The copy's end date is also set to newDate, so copied entries never keep the
			// original day as their end date.
			initialValues.put(ENTRY_KEY_DATE_OUT, newDate);  
			

			// The insert's return value is not checked, so copiedRecords counts attempted inserts.
			mDb.insert(ENTRY_DATABASE_TABLE, null, initialValues);
			copiedRecords++;
		}
		mCursor.close();
		return copiedRecords;
	}

	/**
	 * Returns true only when a row with this _id existed and was removed.
	 */
	public boolean deleteEntry(long rowId) {

		return mDb.delete(ENTRY_DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;

	}

	/**
	 * Overwrites every entry column except codeid, so the entry keeps its code.
	 */
	public boolean updateEntry(long rowId, String date, Double hours,
			String comment, long clockinMilli, long clockoutMilli, String dateOut, long clockbreakMilli) {
		
		ContentValues args = new ContentValues();
		args.put(ENTRY_KEY_DATE, date);
		args.put(ENTRY_KEY_HOURS, hours);
		args.put(ENTRY_KEY_COMMENT, comment);
		args.put(ENTRY_KEY_CLOCKIN_MILLIS, clockinMilli);
		args.put(ENTRY_KEY_CLOCKOUT_MILLIS, clockoutMilli);
		args.put(ENTRY_KEY_DATE_OUT, dateOut); 
		args.put(ENTRY_KEY_CLOCKBREAK_MILLIS, clockbreakMilli);

		return mDb.update(ENTRY_DATABASE_TABLE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
		
	}

	/**
	 * Same as the overload above, but it also moves the entry to another code through codeid.
	 */
	public boolean updateEntry(long rowId, String date, Double hours,
			String codeid, String comment, long clockinMilli, long clockoutMilli, String dateOut, long clockbreakMilli) {
		ContentValues args = new ContentValues();
		args.put(KEY_CODEID, codeid);
		args.put(ENTRY_KEY_DATE, date);
		args.put(ENTRY_KEY_HOURS, hours);
		args.put(ENTRY_KEY_COMMENT, comment);
		args.put(ENTRY_KEY_CLOCKIN_MILLIS, clockinMilli);
		args.put(ENTRY_KEY_CLOCKOUT_MILLIS, clockoutMilli);
		args.put(ENTRY_KEY_DATE_OUT, dateOut); 
		args.put(ENTRY_KEY_CLOCKBREAK_MILLIS, clockbreakMilli);


		return mDb.update(ENTRY_DATABASE_TABLE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * Adds change hours to the entry's hours, pushes its clock-out later by the same amount, and
	 * returns the new hours total. Example: 7.5 hours with a change of 0.5 stores and returns 8.0.
	 * The entry must exist, because the column reads below run on the cursor from fetchEntrys.
	 */
	public Double updateEntry(long rowId, Double change) {
		Double out = (double) 0;
		timeConversion tc = new timeConversion();
		Time outTime = new Time();
		outTime.allDay = false;

		Cursor entry = fetchEntrys(rowId);

		// outTime is only loaded, and clockout only moved, when clockout is not null.
		boolean hasClockout = !(entry.isNull(entry.getColumnIndex(ENTRY_KEY_CLOCKOUT_MILLIS)));
		if (hasClockout)
			outTime.set(entry.getLong(entry.getColumnIndex(ENTRY_KEY_CLOCKOUT_MILLIS)));


		Double hours = entry
				.getDouble(entry.getColumnIndex(ENTRY_KEY_HOURS));

		// The cursor is closed before the update, and both needed values have already been copied
		// into hasClockout, outTime and hours.
		entry.close();

		out = hours + change;
		// The hour and minute parts that timeConversion derives from change are added straight to
		// the Time fields. toMillis then turns the shifted fields back into a timestamp.
		outTime.hour += tc.dblTimetoHour(change);
		outTime.minute += tc.dblTimetoMin(change);
		
		ContentValues args = new ContentValues();
		args.put(ENTRY_KEY_HOURS, out);
		if (hasClockout)
			args.put(ENTRY_KEY_CLOCKOUT_MILLIS, outTime.toMillis(true));

		// The row count from the update is ignored, so the computed total is returned even if no
		// row matched rowId.
		mDb.update(ENTRY_DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);

		return out;
	}

	/**
	 * Returns every entry with no ordering, and the cursor is left before its first row.
	 */
	public Cursor fetchAllEntrys() {
		return mDb.query(ENTRY_DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CODEID, ENTRY_KEY_DATE, ENTRY_KEY_HOURS,
				ENTRY_KEY_COMMENT, ENTRY_KEY_CLOCKIN_MILLIS,
				ENTRY_KEY_CLOCKOUT_MILLIS, ENTRY_KEY_DATE_OUT, ENTRY_KEY_CLOCKBREAK_MILLIS}, null,
				null, null, null, null);
	}

	/**
	 * Returns one row per code that has entries dated between fromDate and toDate, inclusive by
	 * text comparison. Each row holds the summed hours and the rounded revenue. A code without an
	 * hourly rate counts as rate 0. Example: 2 hours and 3.5 hours at rate 40 give 5.5 hours and
	 * revenue 220.0.
	 */
	public Cursor fetchEntrysByDateSum(String fromDate, String toDate) {
		String sqlTmp = "";
		sqlTmp = "SELECT " + ENTRY_DATABASE_TABLE + "." + KEY_CODEID + ", "
				+ CODE_DATABASE_TABLE + "." + KEY_NAME + " AS name, SUM("
				+ ENTRY_KEY_HOURS + ") AS " + ENTRY_KEY_HOURS + ", "
				+ CODE_KEY_LONGNAME + ", "
				+ " ROUND(SUM(" + ENTRY_KEY_HOURS + " * ifnull("
				+ CODE_HOUR_RATE + ", 0)), 2) AS " + ENTRY_FUNC_REVENUE;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_KEY_DATE + " between ? and ? ";
		sqlTmp += " " + " Group BY " + ENTRY_DATABASE_TABLE + "." + KEY_CODEID
				+ ", " + CODE_DATABASE_TABLE + "." + KEY_NAME;
		sqlTmp += " ORDER BY name, " + CODE_KEY_LONGNAME;

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(fromDate),
				String.valueOf(toDate) });
	}

	/**
	 * Same totals as the overload above, limited to one code through an extra bound codeid
	 * parameter, so the result has at most one row.
	 */
	public Cursor fetchEntrysByDateSum(String fromDate, String toDate,
			String codeid) {
		String sqlTmp = "";
		sqlTmp = "SELECT " + ENTRY_DATABASE_TABLE + "." + KEY_CODEID + ", "
				+ CODE_DATABASE_TABLE + "." + KEY_NAME + " AS name, SUM("
				+ ENTRY_KEY_HOURS + ") AS " + ENTRY_KEY_HOURS + ", "
				+ CODE_KEY_LONGNAME + ", "
				+ " ROUND(SUM(" + ENTRY_KEY_HOURS + " * ifnull("
				+ CODE_HOUR_RATE + ", 0)), 2) AS " + ENTRY_FUNC_REVENUE;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_KEY_DATE + " between ? and ? ";
		sqlTmp += " AND " + KEY_CODEID + " = ?";
		sqlTmp += " " + " Group BY " + ENTRY_DATABASE_TABLE + "." + KEY_CODEID
				+ ", " + CODE_DATABASE_TABLE + "." + KEY_NAME;
		sqlTmp += " ORDER BY name, " + CODE_KEY_LONGNAME;

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(fromDate),
				String.valueOf(toDate), String.valueOf(codeid) });
	}

	// Returns a single row: the summed hours and the code's max
	public Cursor sumEntrysByCode(String codeid) {
		String sqlTmp = "";
		// With no GROUP BY the query always returns exactly one row. If the code has no entries,
		// both hours and max in that row are NULL.
		sqlTmp = "SELECT SUM(" + ENTRY_KEY_HOURS + ") AS " + ENTRY_KEY_HOURS
				+ ", " + CODE_KEY_MAX;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_DATABASE_TABLE + "." + KEY_CODEID + " = ?";

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(codeid) });
	}

	/**
	 * Rows are returned in no set order, and entries whose code row no longer exists are left out
	 * by the inner join.
	 */
	public Cursor fetchEntrysByDate(String fromDate, String toDate) {
		String sqlTmp = "";

		sqlTmp = "SELECT " + ENTRY_DATABASE_TABLE + "." + KEY_ROWID + ", "
				+ KEY_CODEID + ", " + CODE_DATABASE_TABLE + "." + KEY_NAME
				+ ", " + ENTRY_KEY_DATE + ", " + ENTRY_KEY_HOURS + ", "
				+ ENTRY_KEY_COMMENT + ", " + CODE_KEY_LONGNAME + ", "
				+ ENTRY_KEY_CLOCKIN_MILLIS + ", " 
				+ ENTRY_KEY_CLOCKOUT_MILLIS + ", " 
				+ ENTRY_KEY_DATE_OUT+ ", "
				+ ENTRY_KEY_CLOCKBREAK_MILLIS;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_KEY_DATE + " between ? and ? "; 
		

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(fromDate),
				String.valueOf(toDate) });
	}

	/**
	 * Returns one row per entry in the date range, ordered by date, with revenue for that entry
	 * alone. Example: 1.5 hours at rate 20 gives 30.0, and a null rate gives 0.
	 */
	public Cursor fetchEntrysByDateRevenue(String fromDate, String toDate) {
		String sqlTmp = "";

		sqlTmp = "SELECT " + ENTRY_DATABASE_TABLE + "." + KEY_ROWID + ", "
				+ KEY_CODEID + ", " + CODE_DATABASE_TABLE + "." + KEY_NAME
				+ ", " + ENTRY_KEY_DATE + ", " + ENTRY_KEY_HOURS + ", "
				+ ENTRY_KEY_COMMENT + ", " + CODE_KEY_LONGNAME + ", "
				+ ENTRY_KEY_CLOCKIN_MILLIS + ", " 
				+ ENTRY_KEY_CLOCKOUT_MILLIS + ", " 
				+ ENTRY_KEY_CLOCKBREAK_MILLIS + ", "
				+ " ROUND(" + ENTRY_KEY_HOURS + " * ifnull("
				+ CODE_HOUR_RATE + ", 0), 2) AS " + ENTRY_FUNC_REVENUE;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_KEY_DATE + " between ? and ? ";
		sqlTmp += " ORDER BY " + ENTRY_KEY_DATE;

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(fromDate),
				String.valueOf(toDate) });
	}

	/**
	 * Same per-entry rows as the overload above, restricted to a single code.
	 */
	public Cursor fetchEntrysByDateRevenue(String fromDate, String toDate,
			String codeid) {
		String sqlTmp = "";

		sqlTmp = "SELECT " + ENTRY_DATABASE_TABLE + "." + KEY_ROWID + ", "
				+ KEY_CODEID + ", " + CODE_DATABASE_TABLE + "." + KEY_NAME
				+ ", " + ENTRY_KEY_DATE + ", " + ENTRY_KEY_HOURS + ", "
				+ ENTRY_KEY_COMMENT + ", " + CODE_KEY_LONGNAME + ", "
				+ ENTRY_KEY_CLOCKIN_MILLIS + ", " 
				+ ENTRY_KEY_CLOCKOUT_MILLIS + ", " 
				+ ENTRY_KEY_CLOCKBREAK_MILLIS + ", "
				+ " ROUND(" + ENTRY_KEY_HOURS + " * ifnull("
				+ CODE_HOUR_RATE + ", 0), 2) AS " + ENTRY_FUNC_REVENUE;
		sqlTmp += " FROM " + ENTRY_DATABASE_TABLE + " INNER JOIN "
				+ CODE_DATABASE_TABLE + " ON " + ENTRY_DATABASE_TABLE + "."
				+ KEY_CODEID + " = " + CODE_DATABASE_TABLE + "." + KEY_ROWID;
		sqlTmp += " WHERE " + ENTRY_KEY_DATE + " between ? and ? ";
		sqlTmp += " AND " + KEY_CODEID + " = ?";
		sqlTmp += " ORDER BY " + ENTRY_KEY_DATE;

		return mDb.rawQuery(sqlTmp, new String[] { String.valueOf(fromDate),
				String.valueOf(toDate), String.valueOf(codeid) });
	}

	/**
	 * The cursor comes back moved to its first row. updateEntry(rowId, change) reads columns on it
	 * directly, without moving it first.
	 */
	public Cursor fetchEntrys(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, ENTRY_DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_CODEID, ENTRY_KEY_DATE, ENTRY_KEY_HOURS,
				ENTRY_KEY_COMMENT, ENTRY_KEY_CLOCKIN_MILLIS, 
				ENTRY_KEY_CLOCKOUT_MILLIS, ENTRY_KEY_DATE_OUT, ENTRY_KEY_CLOCKBREAK_MILLIS},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Company names are cut to 13 characters, and the ORDER BY uses that shortened alias.
	 */
	public Cursor fetchAllComapnyNames() {

		String sqlTmp = "SELECT " + KEY_ROWID + ", "
				+ "substr(" + COMPANY_NAME + ", 1, 13) AS " + COMPANY_NAME + ", "
				+ COMPANY_EMAIL + ", " + COMPANY_DEFAULT + " FROM "
				+ COMPANY_DATABASE_TABLE + " ORDER BY " + COMPANY_NAME;

		return mDb.rawQuery(sqlTmp, null);
	}

	/**
	 * The cursor comes back moved to its first row, and it is empty when no company has this _id.
	 */
	public Cursor fetchCompany(long rowId) throws SQLException {
		Cursor mCursor =

		mDb.query(true, COMPANY_DATABASE_TABLE, new String[] { KEY_ROWID,
				COMPANY_NAME, COMPANY_EMAIL, COMPANY_DEFAULT,}, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns the new company's _id, or -1 if the insert fails.
	 */
	public long createCompany(String name, String email, int def) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COMPANY_NAME, name);
		initialValues.put(COMPANY_EMAIL, email);
		initialValues.put(COMPANY_DEFAULT, def);


		return mDb.insert(COMPANY_DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Removes only the company row. Codes whose companyid pointed at it are left unchanged.
	 */
	public boolean deleteCompany(long rowId) {
		return mDb.delete(COMPANY_DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Overwrites the name, email and default flag together, so callers pass all three. Returns
	 * true when a row with rowId existed.
	 */
	public boolean updateCompany(long rowId, String name, String email, int def) {
		ContentValues args = new ContentValues();
		args.put(COMPANY_NAME, name);
		args.put(COMPANY_EMAIL, email);
		args.put(COMPANY_DEFAULT, def);

		return mDb.update(COMPANY_DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
