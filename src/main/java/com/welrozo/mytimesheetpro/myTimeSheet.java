/*
 * Runs the main screen of a timesheet as four tabs: an editable list for one day (tagged
 * TAB_REPORT), plus day, week and month summaries, each filled from DbAdapter queries over a date
 * range held in a Time field. The header arrows and the preference listener move a range through
 * changeChangeTime, which shifts the Time, rebuilds the yyyy-MM-dd bounds, relabels the header and
 * appends fresh rows. Because rows are only appended, every refresh clears the inner table with
 * removeTablerows first. Hour changes, new entries and code edits end in updateAllTabs, which
 * refreshes all four tabs. The options menu turns the current tab's range into an e-mail report or
 * a CSV file on external storage, and backup or restore copies the database file to or from that
 * storage and then finishes the activity.
 */
package com.welrozo.mytimesheetpro;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

public class myTimeSheet extends TabActivity {
	// Request codes for started activities.
	private static final int ACTIVITY_CREATE = 0;
	/**
	 * Used for About and Preferences; onActivityResult ignores it, since preference edits arrive
	 * through prefschanged instead.
	 */
	private static final int ACTIVITY_OPTION = 1;
	/**
	 * A result with this code and RESULT_OK carries a "codeid" extra that onActivityResult hands
	 * to quickadd.
	 */
	private static final int ACTIVITY_QUICK_ADD = 3;
	// View ids used to identify the clicked button in the listener.
	private static final int DAYEDIT_NAME = Menu.FIRST + 3, INCREASE_BUTTON = Menu.FIRST + 0,
			DECREASE_BUTTON = Menu.FIRST + 1, EDIT_BUTTON = Menu.FIRST + 2, NEW_BUTTON = Menu.FIRST + 4,
			COPY_PREV_BUTTON = Menu.FIRST + 5, NEW_QUICK_BUTTON = Menu.FIRST + 6;
	/**
	 * The tab tags are compared against getCurrentTabTag() and passed as tabType to
	 * changeChangeTime and setTabdate to pick the range logic.
	 */
	private final static String TAB_DAY = "tab_1", TAB_WEEK = "tab_2", TAB_MONTH = "tab_3", TAB_REPORT = "tab_0";
	/**
	 * HOURS_ENTRY_BASE offsets the ids of the hours text views, so entry 42 gets view id 10042 and
	 * the click listener can find that box by entry id; the button ids above are Menu.FIRST plus 0
	 * to 6, which is 1 to 7, well below this base.
	 */
	private final static int DO_BACKUP = 1, DO_RESTORE = 2, HOURS_ENTRY_BASE = 10000;

	// Used in this class.
	private DbAdapter mDbHelper;
	/**
	 * Null until codes() runs for the first time.
	 */
	private Cursor codenames;
	private TabHost mTabHost;
	private SharedPreferences PREFS;
	/**
	 * The outer tables hold the header row (child 0 with the decrease button at index 1, the date
	 * label at 2 and the increase button at 3) and the total views; the inner tables hold only the
	 * entry rows that are cleared and refilled.
	 */
	private TableLayout table0_Edit, table1_Today, table2_Week, table3_Month;
	private TableLayout table0_Edit_table, table1_Today_table, table2_Week_table, table3_Month_table;
	/**
	 * dayedit1 is the edit tab's day, day1 the day tab's day, week1 the first day of the shown
	 * week and month1 a day in the shown month; outTime only gets allDay set in onCreate.
	 */
	private Time dayedit1 = new Time(), day1 = new Time(), week1 = new Time(), month1 = new Time(),
			outTime = new Time();
	/**
	 * Hours added or removed by one +/- click on an entry, parsed from the "time" preference
	 * string with a default of 0.5.
	 */
	private Double timeIncrease;
	/**
	 * Range bounds in yyyy-MM-dd written by changeChangeTime and read by the menu exports;
	 * editdate also goes to Entry as the default date and is the target day for
	 * copyPreviousDayEntry.
	 */
	private String editdate = "", todaydate = "", fromWeek = "", toWeek = "", fromMonth = "", toMonth = "";
	DecimalFormat df;
	/**
	 * 0 for Sunday up to 6 for Saturday, parsed from the "week_start_day" preference with a
	 * default of 1.
	 */
	private int week_start_day;
	/**
	 * Set in onCreate to 50 dp converted to pixels, and used as the width of each hours box on the
	 * edit tab.
	 */
	int width_hour_box;
	
	/**
	 * Prefixes revenue figures; onCreate replaces "$" with the default locale's currency symbol
	 * when one is found.
	 */
	private static String MONEY_SIGN = "$";

	
	 /**
	  * Applies preference edits while the activity lives: a new step size takes effect on the next
	  * +/- click, and a new week start realigns week1 and refills the week tab.
	  */
	 private SharedPreferences.OnSharedPreferenceChangeListener prefschanged = new SharedPreferences.OnSharedPreferenceChangeListener(){

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			if(key.equals("time")) {
				// The stored value is a string, so one that is not a number throws
				// NumberFormatException here.
				timeIncrease = new Double(prefs.getString(key, "0.5"));
			}
			if(key.equals("week_start_day")) {
				// Read through the PREFS field, which is the same object this listener is
				// registered on in onCreate, so it sees the same value as prefs.
				week_start_day = new Integer(PREFS.getString("week_start_day", "1")).intValue();				
				// Moves week1 back to the latest configured start day (0 Sunday ... 6 Saturday) on
				// or before it. For example, a Wednesday (3) with a Monday start (1) goes back 2
				// days, and a Sunday (0) with a Monday start goes back 6. monthDay may fall outside
				// the month here; it is only read through toMillis or normalize, which roll it into
				// the right month.
				if (week1.weekDay != week_start_day){ // 0 Sunday ... 6 Saturday, and Android 
					week1.monthDay -=  (week1.weekDay - week_start_day + 7) % 7;
				}
				// Rows are cleared first because changeChangeTime only appends.
				removeTablerows(table2_Week_table);
				// A change of 0 keeps week1 where the realignment put it and only recomputes
				// fromWeek, toWeek, the label and the rows.
				changeChangeTime(table2_Week, table2_Week_table, TAB_WEEK, 0, true);
			}
			
		}
	};

	// Setup the menu
	private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		// The listener keeps these between clicks, but each click sets the range and filename
		// again before use.
		String fromDate, toDate, body;
		String result, filename, filebody;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The day tab exports one day and the week tab its week; any other tab, including the
			// edit tab, falls through to the month range.
			if (mTabHost.getCurrentTabTag()== TAB_DAY) {
				fromDate = todaydate;
				toDate = todaydate;
			} else if (mTabHost.getCurrentTabTag()== TAB_WEEK) {
				fromDate = fromWeek;
				toDate = toWeek;

			} else {
				fromDate = fromMonth;
				toDate = toMonth;

			}
			// The range is part of the name, so a single day repeats the same date on both sides,
			// and a repeated export of the same range overwrites the earlier file.
			filename = "mytimesheet__"+fromDate+"_"+toDate+".csv";
			// Handle menu item selection
			switch (item.getItemId()) {
			case R.id.email:
				// The summary body has one line per code with summed hours.
				body = genReport(fromDate, toDate);
				send(new String[] { PREFS.getString("address", "") }, PREFS.getString("subject", ""), body);
				break;
			case R.id.emailfull:
				body = genReportFull(fromDate, toDate);
				send(new String[] { PREFS.getString("address", "") }, PREFS.getString("subject", ""), body);
				break;
			case R.id.emailCSV:
				// The file is written first and sent only when writefileSdCard returned "ok"; the
				// attachment path is rebuilt the same way writefileSdCard builds it. The mail text
				// is the per-code summary, while the file holds every entry.
				body = genReport(fromDate, toDate);
				filebody = genFileBody(fromDate, toDate, ",");
				result = writefileSdCard(filename, filebody);
				if (result == "ok") {
					String fileloc = Environment.getExternalStorageDirectory()
							+ "/" + getString(R.string.directory) + "/"
							+ filename;
					sendCSV(
							new String[] { PREFS.getString("address", "") },
							PREFS.getString("subject", ""), body, fileloc);
				} else {
					toast(result, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.emailCSVfull:
				// Same as the plain CSV case, except that the mail text lists every entry grouped
				// by day.
				body = genReportFull(fromDate, toDate);
				filebody = genFileBody(fromDate, toDate, ",");
				result = writefileSdCard(filename, filebody);
				if (result == "ok") {
					String fileloc = Environment.getExternalStorageDirectory()
							+ "/" + getString(R.string.directory) + "/"
							+ filename;
					sendCSV(
							new String[] { PREFS.getString("address", "") },
							PREFS.getString("subject", ""), body, fileloc);
				} else {
					toast(result, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.CSVfile:
				// The file is written and then offered to a viewer app; on failure the returned
				// message is shown instead.
				filebody = genFileBody(fromDate, toDate, ",");
				result = writefileSdCard(filename, filebody);
				if (result == "ok") {
					viewfile(Environment.getExternalStorageDirectory()
							+ "/" + getString(R.string.directory) + "/"
							+ filename);
				} else {
					toast(result, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.add:
				// -1 for both code and entry makes Entry open a new, blank entry.
				entry(-1, -1);
				break;
			case R.id.manual:
				manual();
				break;
			case R.id.edit_code:
				codes(false);
				break;
			case R.id.about:
				about();
				break;
			case R.id.options:
				options();
				break;
			case R.id.backup:
				// Only a confirmation dialog opens here; the copy runs from that dialog's OK
				// button through alertDialogGen.
				alertDialogGen(getString(R.string.menu_backup_do),
						getString(R.string.backup_q), DO_BACKUP);
				break;
			case R.id.restore:
				alertDialogGen(getString(R.string.menu_restore_do),
						getString(R.string.restore_q), DO_RESTORE);
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the platform's usual menu handling
			// may still run after this listener.
			return false;
		}

	};
	/**
	 * Set by codes(); the dialog listener reads it to decide whether a picked code quick-adds an
	 * entry or opens the code editor.
	 */
	private boolean addnew = false;

	// setup the "+/-" buttons
	private View.OnClickListener plusminusbuttonClick = new View.OnClickListener() {
		// Each arrow moves its own tab by one step back or forward; the edit tab passes ads as
		// false and the others pass true.
		@Override
		public void onClick(View v) {
			Boolean adstatus = false;
			// Find the clicked button and move the matching tab
			switch (v.getId()) {
			case R.id.dayedit_decr1:
				// Cleared first because changeChangeTime appends rows.
				removeTablerows(table0_Edit_table);
				changeChangeTime(table0_Edit, table0_Edit_table, TAB_REPORT, -1, adstatus);
				break;
			case R.id.dayedit_add1:
				removeTablerows(table0_Edit_table);
				changeChangeTime(table0_Edit, table0_Edit_table, TAB_REPORT, 1, adstatus);
				break;
			case R.id.day_decr1:
				adstatus = true;
				removeTablerows(table1_Today_table);
				changeChangeTime(table1_Today, table1_Today_table, TAB_DAY, -1, adstatus);
				break;
			case R.id.day_add1:
				adstatus = true;
				removeTablerows(table1_Today_table);
				changeChangeTime(table1_Today, table1_Today_table, TAB_DAY, 1, adstatus);
				break;
			case R.id.day_decr2:
				adstatus = true;
				removeTablerows(table2_Week_table);
				changeChangeTime(table2_Week, table2_Week_table, TAB_WEEK, -1, adstatus);
				break;
			case R.id.day_add2:
				adstatus = true;
				removeTablerows(table2_Week_table);
				changeChangeTime(table2_Week, table2_Week_table, TAB_WEEK, 1, adstatus);
				break;
			case R.id.day_decr3:
				adstatus = true;
				removeTablerows(table3_Month_table);
				changeChangeTime(table3_Month, table3_Month_table, TAB_MONTH, -1, adstatus);
				break;
			case R.id.day_add3:
				adstatus = true;
				removeTablerows(table3_Month_table);
				changeChangeTime(table3_Month, table3_Month_table, TAB_MONTH, 1, adstatus);
				break;

			default:
				break;

			}
		}
	};

	// setup when the application is initiated
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up formats, table references, preferences, the database and the tabs, then places
		// each Time on today or its saved instant and fills all four tabs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Use the currency symbol of the default locale when available.
		String temp = "";
		 try {
			 // Currency.getInstance can throw for a locale it has no currency for; that is
			 // swallowed, and an empty symbol also keeps "$".
			 temp = Currency.getInstance( Locale.getDefault() ).getSymbol();
		 } catch (Exception e){}
		 if(temp.length()>0){
			 MONEY_SIGN = temp;
		 }
		 
		// setup the DecimalFormat used.
		df = new DecimalFormat("0.00");
		// Link tables
		table0_Edit = (TableLayout) findViewById(R.id.textview0);
		// The textview ids are the outer tab layouts with header and totals; the table ids are the
		// inner tables that hold the rows.
		table0_Edit_table = (TableLayout) findViewById(R.id.table0);

		table1_Today = (TableLayout) findViewById(R.id.textview1);
		table1_Today_table = (TableLayout) findViewById(R.id.table1);

		table2_Week = (TableLayout) findViewById(R.id.textview2);
		table2_Week_table = (TableLayout) findViewById(R.id.table2);

		table3_Month = (TableLayout) findViewById(R.id.textview3);
		table3_Month_table = (TableLayout) findViewById(R.id.table3);

		// setup time increase and week starting date from default preferences
		PREFS = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Both preferences are stored as strings and parsed here; prefschanged keeps the fields
		// current afterwards.
		timeIncrease = new Double(PREFS.getString("time", "0.5"));
		week_start_day = new Integer(PREFS.getString("week_start_day", "1"))
				.intValue();
		PREFS.registerOnSharedPreferenceChangeListener(prefschanged);

		// setup database and tabs
		mDbHelper = new DbAdapter(this);
		// Opened before the changeChangeTime calls at the end, which query it.
		mDbHelper.open();

		mTabHost = getTabHost();

		// Set tab names and icons.
		TabSpec spec0 = mTabHost.newTabSpec(TAB_REPORT)
				.setIndicator("")
				.setContent(R.id.textview0);
		// The second setIndicator replaces the empty label with the tab name and an icon.
		spec0.setIndicator(getString(R.string.main_tab0_name),
				getResources().getDrawable(android.R.drawable.ic_menu_agenda));
		mTabHost.addTab(spec0);

		TabSpec spec1 = mTabHost.newTabSpec(TAB_DAY)
				.setIndicator("")
				.setContent(R.id.textview1);
		spec1.setIndicator(getString(R.string.main_tab1_name),
				getResources().getDrawable(android.R.drawable.ic_menu_day));

		mTabHost.addTab(spec1);

		TabSpec spec2 = mTabHost.newTabSpec(TAB_WEEK).setIndicator("")
				.setContent(R.id.textview2);
		spec2.setIndicator(getString(R.string.main_tab2_name),
				getResources().getDrawable(android.R.drawable.ic_menu_week));
		mTabHost.addTab(spec2);

		TabSpec spec3 = mTabHost.newTabSpec(TAB_MONTH).setIndicator("")
				.setContent(R.id.textview3);
		spec3.setIndicator(getString(R.string.main_tab3_name), getResources()
				.getDrawable(android.R.drawable.ic_menu_month));
		mTabHost.addTab(spec3);

		// All four headers share plusminusbuttonClick, which tells them apart by view id.
		addplusminuslistner(table0_Edit);
		addplusminuslistner(table1_Today);
		addplusminuslistner(table2_Week);
		addplusminuslistner(table3_Month);

		// If there is a recently used state, use it
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			// Initiate time from NOW
			dayedit1.setToNow();
			day1.setToNow();
			week1.setToNow();
			if (week1.weekDay != week_start_day) { // 0 Sunday ... 6 Saturday,
													// and Android
				week1.monthDay -= (week1.weekDay - week_start_day + 7) % 7;
			}
			month1.setToNow();
		} else { // fetch from stored state.
			// Restores the instants saved in onSaveInstanceState; week1 was saved already aligned
			// to the week start, so it is not realigned here.
			dayedit1.set(savedInstanceState.getLong("dayedit1"));
			day1.set(savedInstanceState.getLong("day1"));
			week1.set(savedInstanceState.getLong("week1"));
			month1.set(savedInstanceState.getLong("month1"));
			// Reselects the tab that was showing before the state was saved.
			mTabHost.setCurrentTab(savedInstanceState.getInt("selected_tab"));

		}
		outTime.allDay = false; 

		// Width of the hours box in pixels.
		width_hour_box = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());

		// Retrieve data from the database to fill the tabs.
		changeChangeTime(table0_Edit, table0_Edit_table, TAB_REPORT, 0, false);
		// A change of 0 fills each tab for its current Time without moving it; the tables start
		// empty, so no removeTablerows is needed here.
		changeChangeTime(table1_Today, table1_Today_table, TAB_DAY, 0, true);
		changeChangeTime(table2_Week, table2_Week_table, TAB_WEEK, 0, true);
		changeChangeTime(table3_Month, table3_Month_table, TAB_MONTH, 0, true);
	}

	/**
	 * Closes the code dialog's cursor if one is still open, then the database helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (codenames != null && !codenames.isClosed())
			codenames.close();
		mDbHelper.close();
	}

	/**
	 * Saves each tab's position as milliseconds; toMillis reads an out-of-range monthDay such as
	 * week1's as the matching day of a nearby month.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("dayedit1", dayedit1.toMillis(false));
		outState.putLong("day1", day1.toMillis(false));
		outState.putLong("week1", week1.toMillis(false));
		outState.putLong("month1", month1.toMillis(false));
		outState.putInt("selected_tab", mTabHost.getCurrentTab());
	}

	/**
	 * A cancelled activity changes nothing; an OK from Entry or a code edit refreshes everything,
	 * and an OK from a quick-add code edit creates the entry.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if ((requestCode == ACTIVITY_CREATE) && (resultCode == RESULT_OK)) {
			updateAllTabs();
		} else if ((requestCode == ACTIVITY_QUICK_ADD)
				&& (resultCode == RESULT_OK)) {
			if (intent != null) {
				Bundle extras = intent.getExtras();
				// If no code id were present, getLong would return 0 and that would be passed on.
				if (!extras.isEmpty()) {
					long codeid = extras.getLong("codeid");
					quickadd(codeid);
				}
			}
		}
	}

	/**
	 * Clicks a tab's header arrow from code: child 1 is the decrease button and child 3 the
	 * increase button, the same positions that addplusminuslistner wires.
	 */
	public void fireOnClick(TableLayout tl, boolean increase) {
		TableRow tr = (TableRow) tl.getChildAt(0);
		if (increase == false) {
			// ---get a reference to the ImageButton---
			ImageButton imgbDecrease = (ImageButton) tr.getChildAt(1);
			// ---simulate a touch on the decrease button---
			imgbDecrease.performClick();
		} else {
			// ---get a reference to the ImageButton---
			ImageButton imgbIncrease = (ImageButton) tr.getChildAt(3);
			// ---simulate a touch on the increase button---
			imgbIncrease.performClick();
		}
	}

	// Option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Listeners are attached by menu position, so the wiring depends on the order of items and
		// submenus in options_menu; moving an item there attaches the listener to a different
		// entry.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);

		menu.getItem(1).setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(2)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(0).getSubMenu().getItem(0)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(0).getSubMenu().getItem(1)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(0).getSubMenu().getItem(2)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(0).getSubMenu().getItem(3)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(0).getSubMenu().getItem(4)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(3).getSubMenu().getItem(0)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(4).getSubMenu().getItem(0)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(4).getSubMenu().getItem(1)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(4).getSubMenu().getItem(2)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.getItem(4).getSubMenu().getItem(3)
				.setOnMenuItemClickListener(menuItemClickListener);
		return true;
	}

	/**
	 * The edit tab shows menu item 1 and hides item 0; every other tab shows item 0 and hides item
	 * 1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mTabHost.getCurrentTabTag() != TAB_REPORT) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Helper functions not connected to interface triggered.
	 */
	private void updateAllTabs() {
		// Every tab is cleared and refilled for its current Time with a change of 0, so totals
		// reflect the latest database state.
		removeTablerows(table0_Edit_table);
		changeChangeTime(table0_Edit, table0_Edit_table, TAB_REPORT, 0, false);
		removeTablerows(table1_Today_table);
		changeChangeTime(table1_Today, table1_Today_table, TAB_DAY, 0, false);
		removeTablerows(table2_Week_table);
		changeChangeTime(table2_Week, table2_Week_table, TAB_WEEK, 0, false);
		removeTablerows(table3_Month_table);
		changeChangeTime(table3_Month, table3_Month_table, TAB_MONTH, 0, false);
	}

	/**
	 * Passes editdate so a new entry defaults to the edit tab's day; the result returns as
	 * ACTIVITY_CREATE and triggers updateAllTabs.
	 */
	private void entry(long codeid, long entryid) {
		Intent i = new Intent(this, Entry.class);
		Bundle bundle = new Bundle();

		bundle.putLong("entryid", entryid);
		bundle.putLong("codeid", codeid);
		bundle.putString("date", editdate);

		i.putExtras(bundle);

		startActivityForResult(i, ACTIVITY_CREATE);
	}

	/**
	 * The request code decides the follow-up: ACTIVITY_QUICK_ADD leads to quickadd with the
	 * returned code id, and ACTIVITY_CREATE refreshes all tabs.
	 */
	private void edit_code(long codeid, int requestCode) {
		Intent i = new Intent(this, Code.class);
		Bundle bundle = new Bundle();

		bundle.putLong("codeid", codeid);

		i.putExtras(bundle);

		startActivityForResult(i, requestCode);
	}

	/**
	 * Shows a list of code names from the database; add is true when this comes from the
	 * quick-entry button.
	 */
	private void codes(boolean add) {
		addnew = add;
		// The cursor is kept in a field so the dialog listeners and onDestroy can close it. A new
		// cursor is fetched each time the dialog opens, and one left open by a dismissed dialog is
		// closed first.
		if (codenames != null && !codenames.isClosed())
			codenames.close();
		codenames = mDbHelper.fetchAllCodeNames(13, this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.main_select_code));
		DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped list position, which matches the cursor row because the list
				// is built from this cursor.
				codenames.moveToPosition(which);
				long codeid_pos = codenames.getLong(codenames
						.getColumnIndex("_id"));
				// Closed before any activity is started, since the dialog is done with it.
				codenames.close();
				// A row whose _id is -1 opens the code editor for a new code; in add mode the new
				// code's id then comes back to quickadd through onActivityResult.
				if (addnew && codeid_pos != -1) {
					quickadd(codeid_pos);
				} else if (addnew && codeid_pos == -1) {
					edit_code(codeid_pos, ACTIVITY_QUICK_ADD);
				} else {
					edit_code(codeid_pos, ACTIVITY_CREATE);
				}
			}

		};

		// The list shows the "name" column of each row.
		builder.setCursor(codenames, listen, "name");
		builder.setPositiveButton(getString(R.string.New),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// "New" always opens a blank code editor, with the follow-up chosen by
						// addnew as above.
						codenames.close();
						if (addnew) {
							edit_code(-1, ACTIVITY_QUICK_ADD);
						} else {
							edit_code(-1, ACTIVITY_CREATE);
						}

					}
				});
		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						codenames.close();
						dialog.cancel();

					}

				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Inserts an entry for the edit tab's day with zero hours and an empty comment; the date
	 * string goes in twice and the current time in milliseconds twice, and the last value comes
	 * from a Time whose fields are never set.
	 */
	private void quickadd(long codeid) {
		// Add a entry with only code id, and date. All other without content.
		String dateStr = (String) DateFormat.format("yyyy-MM-dd",
				dayedit1.toMillis(false));
		Time now = new Time();
		now.setToNow();
		now.allDay = false;
		Time zero = new Time();
		zero.allDay = false;
		
		mDbHelper.createEntry(new Long(codeid).toString(), dateStr,
				new Double("0.0"), "", now.toMillis(true),
				now.toMillis(true), dateStr, zero.toMillis(true));
		// Only the edit tab is refreshed here; the other tabs pick up the new entry on the next
		// updateAllTabs or navigation.
		removeTablerows(table0_Edit_table);
		changeChangeTime(table0_Edit, table0_Edit_table, TAB_REPORT, 0, false);
	}

	private void manual() {
		// The manual's address comes from resources and opens in whatever app handles ACTION_VIEW
		// for it.
		String manual_adress =  getResources().getString( R.string.manual_adress );
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(manual_adress));
		startActivity(i);
	}

	private void about() {
		Intent i = new Intent(this, About.class);
		// Started for a result only to share the request code with options; the result is ignored.
		startActivityForResult(i, ACTIVITY_OPTION);
	}

	private void options() {
		Intent i = new Intent(this,
				com.welrozo.mytimesheetpro.Preferences.class);
		startActivityForResult(i, ACTIVITY_OPTION);
	}

	/**
	 * Shares plain text through a chooser; the recipient list has one element, the "address"
	 * preference, which defaults to empty.
	 */
	private void send(String[] toAdress, String subject, String messagebody) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, toAdress);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, messagebody);
		startActivity(Intent.createChooser(i,
				getString(R.string.main_where_to_share)));
	}

	private void sendCSV(String[] toAdress, String subject, String messagebody,
			String filename) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, toAdress);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename));
		i.putExtra(android.content.Intent.EXTRA_TEXT, messagebody);
		i.setType("text/plain");
		startActivity(Intent.createChooser(i,
				getString(R.string.main_where_to_share)));
	}

	/**
	 * Lets the user pick an app that views text/csv for the written file.
	 */
	private void viewfile(String filename) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(filename);
		intent.setDataAndType(Uri.fromFile(file), "text/csv");
		startActivity(Intent.createChooser(intent,
				getString(R.string.main_select_csv_editor)));
	}

	/**
	 * Returns "ok" on success, otherwise a localized message that callers show as a toast; both
	 * the missing-storage check and IOException end in a message instead of an exception.
	 */
	private String writefileSdCard(String filename, String filecontents) {
		String result;
		// Check if present and mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			result = getString(R.string.main_no_sd_card);
		} else {
			String dir = Environment.getExternalStorageDirectory() + "/"
					+ getString(R.string.directory);

			// Open a file will be readable to the end user
			File outfile = new File(dir + "/" + filename);
			try {
				File directory = new File(dir);
				// The result of mkdirs is not checked; if the folder cannot be made, opening the
				// writer throws and the error message is returned.
				if (!directory.exists()) {
					directory.mkdirs();
				}
				if (!outfile.exists()) {
					outfile.createNewFile();
				}
				// FileWriter without append truncates, so existing contents are replaced.
				FileWriter writer = new FileWriter(outfile);
				writer.write(filecontents);
				writer.flush();
				writer.close();
				result = "ok";
			} catch (IOException e) {
				result = getString(R.string.main_error_writing_file);
			}
		}
		return result;
	}

	/**
	 * Wires the decrease button at child 1 and the increase button at child 3 of the header row to
	 * plusminusbuttonClick.
	 */
	private void addplusminuslistner(TableLayout tl) {
		TableRow tr = (TableRow) tl.getChildAt(0);
		// ---get a reference to the DECREASE button---
		ImageButton imgbMinus = (ImageButton) tr.getChildAt(1);
		imgbMinus.setOnClickListener(plusminusbuttonClick);
		// ---get a reference to the INCREASE button---
		ImageButton imgbPlus = (ImageButton) tr.getChildAt(3);
		imgbPlus.setOnClickListener(plusminusbuttonClick);
	}

	/**
	 * Adds one summary line as its own one-row TableLayout with column 0 stretched, so the name
	 * fills the width and the hours sit at the right edge.
	 */
	private void addTablerow(TableLayout tl, String name, String longname,
			Double hours) {
		TableRow tr;
		tr = new TableRow(tl.getContext());
		// Shorten long names to the configured length.
		int long_length = getResources().getInteger(
				R.integer.long_name_report_length);
		String s;
		// Names longer than the limit keep limit minus 3 characters plus "...", so with a limit of
		// 20 a 25-character name shows 17 characters and then "...", 20 in all.
		if (longname.length() > long_length) {
			s = longname.subSequence(0, long_length - 3) + "...";
		} else {
			s = longname;
		}
		String dispname = name + " [" + s + "]";
		TextView tv = new TextView(tl.getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setText(dispname);
		tv.setPadding(3, 3, 3, 3);
		tr.addView(tv);

		TextView tv2 = new TextView(tl.getContext());
		tv2.setText(df.format(hours) + " h");
		tv2.setPadding(3, 3, 3, 3);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv2.setGravity(Gravity.RIGHT);
		tr.addView(tv2);

		TableLayout tl2 = new TableLayout(tl.getContext());
		tl2.setColumnStretchable(0, true);
		tl2.addView(tr);

		tl.addView(tl2);

	}

	// Connects to the add_new_button
	private void addAddButtonTablerow(TableLayout tl) {
		// Both buttons get tag "0" because the click listener parses every tag into a long before
		// switching on the id; without a tag that parse would fail.
		Button button = new Button(tl.getContext());

		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setText(getString(R.string.main_add_new_entry));
		button.setId(NEW_BUTTON);
		button.setTag("0");
		button.setOnClickListener(increasedecrbuttonClick);
		
		Button button2 = new Button(tl.getContext());
		button2.setText(getString(R.string.main_add_new_quick_entry));
		button2.setId(NEW_QUICK_BUTTON);
		button2.setTag("0");
		button2.setOnClickListener(increasedecrbuttonClick);

		LinearLayout tr = new LinearLayout(tl.getContext());
		// The quick-entry button is added first, so it sits to the left of the full-entry button.
		tr.addView(button2);
		tr.addView(button);
		tr.setOrientation(LinearLayout.HORIZONTAL);

		tl.addView(tr);
	}

	/**
	 * Offers copying the previous day's entries; setTabHourandEditLines adds it only when the day
	 * has none.
	 */
	private void addCopyTablerow(TableLayout tl) {
		Button button = new Button(tl.getContext());
		button.setText(getString(R.string.main_copy_prev_day_btn));
		button.setId(COPY_PREV_BUTTON);
		button.setTag("0");
		button.setOnClickListener(increasedecrbuttonClick);

		tl.addView(button);
	}

	/**
	 * Adds three children to the table for one entry: a row of name, edit, increase, hours and
	 * decrease controls, a comment row, and a black divider. Every clickable view carries the
	 * entry id as its tag so the shared listener knows which entry was hit.
	 */
	private void addEditTablerow(TableLayout tl, long entryid, String name,
			String longname, String comments, Double hours) {
		TableRow tr;
		tr = new TableRow(tl.getContext());
		tr.setPadding(0, 2, 0, 0);

		TableLayout tlF = new TableLayout(tl.getContext());
		tlF.setStretchAllColumns(true);
		TableRow trF1 = new TableRow(tl.getContext());
		TableRow trF2 = new TableRow(tl.getContext());

		TextView tv = new TextView(tl.getContext());
		// The name and the short long name both use DAYEDIT_NAME, so tapping either opens the
		// entry editor.
		tv.setId(DAYEDIT_NAME);
		tv.setTag(new Long(entryid).toString());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setText(name);
		tv.setOnClickListener(increasedecrbuttonClick);
		trF1.addView(tv);

		int long_length = getResources().getInteger(
				R.integer.long_name_length);
		TextView tv_small = new TextView(tl.getContext());
		tv_small.setId(DAYEDIT_NAME);
		tv_small.setTag(new Long(entryid).toString());
		tv_small.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		if (longname.length() > long_length) {
			tv_small.setText(longname.subSequence(0, long_length - 3) + "...");
		} else {
			tv_small.setText(longname);
		}
		tv_small.setOnClickListener(increasedecrbuttonClick);
		trF2.addView(tv_small);

		tlF.addView(trF1);
		tlF.addView(trF2);
		tr.addView(tlF);

		ImageButton editbutton = new ImageButton(tl.getContext());
		editbutton.setId(EDIT_BUTTON);
		editbutton.setTag(new Long(entryid).toString());
		editbutton.setImageResource(R.drawable.ic_menu_compose_small);
		editbutton.setOnClickListener(increasedecrbuttonClick);
		tr.addView(editbutton);
		
		ImageButton increase_button = new ImageButton(tl.getContext());
		increase_button.setId(INCREASE_BUTTON); // Number for identify in
												// listener.
		increase_button.setTag(new Long(entryid).toString());
		increase_button.setImageResource(R.drawable.ic_input_add_small);
		increase_button.setOnClickListener(increasedecrbuttonClick); // Set
																		// an
																		// onClickListener
																		// on
																		// the
																		// increase
																		// button
		tr.addView(increase_button);

		TextView tv2 = new TextView(tl.getContext());
		// The hours box gets HOURS_ENTRY_BASE plus the entry id, so entry 42 becomes 10042 and the
		// listener updates this box by looking up that id.
		tv2.setId(HOURS_ENTRY_BASE + (int)entryid);
		tv2.setText(df.format(hours));
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv2.setPadding(0, 3, 0, 0);
		tv2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv2.setWidth(width_hour_box);

		tr.addView(tv2);

		ImageButton decrease_button = new ImageButton(tl.getContext());
		decrease_button.setId(DECREASE_BUTTON); // Number for identify in
												// listener.
		decrease_button.setTag(new Long(entryid).toString());
		decrease_button.setImageResource(R.drawable.ic_input_minus_small);
		decrease_button.setOnClickListener(increasedecrbuttonClick);
		tr.addView(decrease_button);

		TableLayout tl2 = new TableLayout(tl.getContext());
		tl2.setColumnStretchable(0, true);
		tl2.addView(tr);

		tl.addView(tl2);

		// Comment Line

		TableRow tr2;
		tr2 = new TableRow(tl.getContext());

		// Shorten long comments to the configured length.
		int comment_length = getResources().getInteger(
				R.integer.comments_length);

		TextView tvC = new TextView(tl.getContext());
		tvC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// The comment reuses EDIT_BUTTON so tapping it opens the entry the same way the edit
		// button does.
		tvC.setId(EDIT_BUTTON);
		tvC.setTag(new Long(entryid).toString());
		// Line breaks become ", " before truncation, so "a\nb" becomes "a, b" and counts as 4
		// characters against the limit.
		String s = comments.replace("\n", ", ");
		if (s.length() > comment_length) {
			tvC.setText(s.subSequence(0, comment_length - 3) + "...");
		} else {
			tvC.setText(s);
		}
		tvC.setPadding(0, 0, 0, 2);
		tvC.setOnClickListener(increasedecrbuttonClick);
		tr2.addView(tvC);

		TableLayout tl3 = new TableLayout(tl.getContext());
		tl3.setColumnStretchable(0, true);
		tl3.addView(tr2);

		tl.addView(tl3);

		View hr = new View(tl.getContext());
		hr.setBackgroundColor(Color.BLACK);
		// A full-width, 2-pixel line separates one entry from the next.
		hr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

		tl.addView(hr);

	}

	/**
	 * Moves one tab by change steps (days for the day tabs, weeks for the week tab, months for the
	 * month tab; 0 keeps the place), sets its range strings, relabels its header and appends rows;
	 * callers clear innertable first. monthDay may leave the month's range here, and toMillis
	 * reads it as an offset, so day 31 plus 1 in a 31-day month formats as the 1st of the next
	 * month.
	 */
	private void changeChangeTime(TableLayout tl, TableLayout innertable,
			String tabType, int change, boolean ads) {
		if (tabType == TAB_REPORT) {
			dayedit1.monthDay = dayedit1.monthDay + change;
			editdate = (String) DateFormat.format("yyyy-MM-dd",
					dayedit1.toMillis(false));
			setTabdate(tl, TAB_REPORT, dayedit1);
			setTabHourandEditLines(innertable, tl, editdate, editdate);
		} else if (tabType == TAB_DAY) {
			day1.monthDay = day1.monthDay + change;
			todaydate = (String) DateFormat.format("yyyy-MM-dd",
					day1.toMillis(false));
			setTabdate(tl, TAB_DAY, day1);
			setTabHourandLines(innertable, tl, todaydate, todaydate, ads);
		} else if (tabType == TAB_WEEK) {

			// Only 1 and -1 move the week; 0 just recomputes the range.
			if (change == 1) {
				week1.monthDay = week1.monthDay + 7;
			} else if (change == -1) {
				week1.monthDay = week1.monthDay - 7;
			}
			fromWeek = (String) DateFormat.format("yyyy-MM-dd",
					week1.toMillis(false));
			// monthDay is raised by 6 only long enough to format the last day of the week, then
			// lowered again so week1 stays on the first day.
			week1.monthDay = week1.monthDay + 6;
			toWeek = (String) DateFormat.format("yyyy-MM-dd",
					week1.toMillis(false));
			week1.monthDay = week1.monthDay - 6;
			setTabdate(tl, TAB_WEEK, week1);
			setTabHourandLines(innertable, tl, fromWeek, toWeek, ads);
		} else {
			// The wrap handles single steps: month 11 plus 1 gives 12, which becomes month 0 of
			// the next year, and month 0 minus 1 becomes month 11 of the previous year.
			int result = month1.month + change;
			if (result > 11) {
				month1.year += 1;
				month1.month = 0;
			} else if (result < 0) {
				month1.year -= 1;
				month1.month = 11;
			} else {
				month1.month = result;
			}
			// monthDay is set to 1 before each read, so month1 cannot drift even though it is left
			// on the month's last day; getActualMaximum then gives that month's length, such as 28
			// or 29 for February depending on the year.
			month1.monthDay = 1;
			fromMonth = (String) DateFormat.format("yyyy-MM-dd",
					month1.toMillis(false));
			month1.monthDay = month1.getActualMaximum(Time.MONTH_DAY);
			toMonth = (String) DateFormat.format("yyyy-MM-dd",
					month1.toMillis(false));
			setTabdate(tl, TAB_MONTH, month1);
			setTabHourandLines(innertable, tl, fromMonth, toMonth, ads);
		}

	}

	/**
	 * Removes every child, including the add and copy buttons the edit tab appends after its rows.
	 */
	private void removeTablerows(TableLayout tl) {

		tl.removeViews(0, tl.getChildCount());

	}

	/*
	 * Specifict support functions
	 */

	private void setTabHours(TableLayout tl, Double hours,
			Double revenue) {
		// Looked up inside the given outer table, so each tab finds its own totals views even when
		// they share ids.
		TextView totalTime = (TextView) tl.findViewById(R.id.hours);
		totalTime.setText(getString(R.string.main_total) + ": "
				+ df.format(hours) + " " + getString(R.string.main_hours_short));
		
		TextView totalRevenue = (TextView) tl.findViewById(R.id.revenue);
		// Zero or negative revenue clears the revenue text instead of showing a value.
		if(revenue>0){
			totalRevenue.setText(MONEY_SIGN + ": " + df.format(revenue));
		} else {
			totalRevenue.setText("");
		}

	}

	private void setWeekTab(TableLayout tl, Double hours) {
		// Acts only for the week tab; for 38.5 hours against the default 40 it shows " +/-: -1.50"
		// followed by the short hours word.
		if (tl.getId() == R.id.textview2) {
			Double setMax = new Double(PREFS.getString("week_work_hours", "40"));
			Double diff = hours - setMax;
			// Searched in the whole activity, not the table, and skipped when the view is absent.
			TextView weekHours = (TextView) this.findViewById(R.id.week_sum);
			if (weekHours != null) {
				weekHours.setText(" +/-: " + df.format(diff) + " "
					+ getString(R.string.main_hours_short));
			}
			
		}
	}

	private void setTabdate(TableLayout tl, String tabType, Time t) {

		// Child 2 of the header row is the date label, between the two arrows.
		TextView timeView = (TextView) ((TableRow) tl.getChildAt(0))
				.getChildAt(2);

		// Day and edit tabs show the abbreviated weekday followed by the locale's short date.
		if ((tabType == TAB_DAY) || (tabType == TAB_REPORT)) {
			timeView.setText(DateFormat.format("E", t.toMillis(false))
					+ " "
					+ DateFormat.getDateFormat(getApplicationContext()).format(
							t.toMillis(false)));
		} else {
			if (tabType == TAB_WEEK) {
				// normalize writes week1's fields back into their normal range for the same
				// instant, which getWeekNumber needs because it reads those fields.
				t.normalize(false);
				timeView.setText("" + t.getWeekNumber());
			} else {
				timeView.setText(DateFormat.format("MMMM",
						t.toMillis(false)));
			}
		}
	}

	/**
	 * Fills a summary tab with one row per code from fetchEntrysByDateSum, adding up hours and
	 * revenue, then sets the totals and, for the week tab, the balance against the weekly target.
	 */
	private void setTabHourandLines(TableLayout tl, TableLayout exteriorT,
			String fromdate, String todate, boolean ads) {
		Double sum = 0.0;
		Double revenue = 0.0; 
		Cursor entryCursor = mDbHelper.fetchEntrysByDateSum(fromdate, todate);
		for (int i = 0; i < entryCursor.getCount(); i++) {
			entryCursor.moveToPosition(i);
			addTablerow(
					tl,
					entryCursor.getString(entryCursor
							.getColumnIndex("name")),
					entryCursor.getString(entryCursor
							.getColumnIndex("longname")),
					entryCursor.getDouble(entryCursor
							.getColumnIndex("hours")));
			sum += entryCursor.getDouble(entryCursor
					.getColumnIndex("hours"));
			revenue += entryCursor.getDouble(entryCursor
					.getColumnIndex("revenue"));
		}
		// The cursor is closed before the totals are written, as every value has already been
		// read.
		entryCursor.close();

		setTabHours(exteriorT, sum, revenue);
		setWeekTab(exteriorT, sum);

	}

	/**
	 * Builds a plain-text report: a header with the range, the totals, a rule, then one line per
	 * code. The lines are gathered in tmpStr first because the totals come before them but are
	 * known only after the loop.
	 */
	private String genReport(String fromdate, String todate) {
		Double sum = 0.0;
		Double revenue = 0.0;
		String retunStr = "\n " + getString(R.string.main_report) + " "
				+ fromdate + " " + getString(R.string.to) + " " + todate
				+ "\n\n";
		String tmpStr = "";
		Cursor entryCursor = mDbHelper.fetchEntrysByDateSum(fromdate, todate);
		for (int i = 0; i < entryCursor.getCount(); i++) {
			entryCursor.moveToPosition(i);
			// Per-line hours are the raw double, while the totals below go through df with two
			// decimals.
			tmpStr += " "
					+ entryCursor.getString(entryCursor
							.getColumnIndex("name")) + " " + "["
					+ entryCursor.getString(entryCursor
							.getColumnIndex("longname")) + "]"
					+ "\t "
					+ entryCursor.getDouble(entryCursor
							.getColumnIndex("hours")) + "\n";
			sum += entryCursor.getDouble(entryCursor
					.getColumnIndex("hours"));
			revenue += entryCursor.getDouble(entryCursor
					.getColumnIndex("revenue"));
		}
		entryCursor.close();

		retunStr += getString(R.string.main_total) + " " + df.format(sum) + " "
				+ getString(R.string.hours) + ".\n";
		if(revenue>0){
			retunStr += getString(R.string.main_total_revenue) + " " + df.format(revenue) + "\n";
		}
		retunStr += "__________________________________\n\n";
		retunStr += tmpStr;

		return retunStr;

	}

	/**
	 * Builds a plain-text report of every entry with its comment, hours and revenue, under a date
	 * heading. A heading is written whenever the date changes from the previous row, so rows that
	 * are not grouped by date produce repeated headings.
	 */
	private String genReportFull(String fromdate, String todate) {
		Double sum = 0.0;
		Double revenue = 0.0;
		String date = "";
		String retunStr = "\n " + getString(R.string.main_report) + " "
				+ fromdate + " " + getString(R.string.to) + " " + todate
				+ "\n\n";
		String tmpStr = "";
		Cursor entryCursor = mDbHelper.fetchEntrysByDateRevenue(fromdate, todate);
		for (int i = 0; i < entryCursor.getCount(); i++) {
			entryCursor.moveToPosition(i);
			// The first 10 characters are the yyyy-MM-dd part, so entries at different times on
			// one day share a heading.
			String tmpDate = entryCursor.getString(entryCursor
					.getColumnIndex("date")).substring(0, 10);
			if (!tmpDate.equals(date)) {
				date = tmpDate;
				tmpStr += "\n " + date + ": \n";
			}
			tmpStr += " "
					+ entryCursor.getString(entryCursor
							.getColumnIndex("name")) + " " + "["
					+ entryCursor.getString(entryCursor
							.getColumnIndex("longname")) + "]"
					+ ":  "
					+ entryCursor.getString(
							entryCursor.getColumnIndex("comment"))
							.replace('\n', ',')
					+ "\t "
					+ entryCursor.getDouble(entryCursor
							.getColumnIndex("hours"))
					+ " "
					+ getString(R.string.hours)
					+ "\t "
					+ MONEY_SIGN + entryCursor.getDouble(entryCursor
							.getColumnIndex("revenue"))
					+ "\n";
			sum += entryCursor.getDouble(entryCursor
					.getColumnIndex("hours"));
			revenue += entryCursor.getDouble(entryCursor
					.getColumnIndex("revenue"));
		}
		entryCursor.close();

		retunStr += getString(R.string.main_total) + " " + df.format(sum) + " "
				+ getString(R.string.hours) + ".\n";
		if(revenue>0){
			retunStr += getString(R.string.main_total_revenue) + " " + df.format(revenue) + "\n";
		}
		retunStr += "__________________________________\n\n";
		retunStr += tmpStr;

		return retunStr;

	}

	/**
	 * Builds CSV text: a localized header line, then one line per entry with date, name, long
	 * name, hours, revenue and comment. Only the comment is quoted, with inner quotes doubled, so
	 * say "5" becomes "say ""5""".
	 */
	private String genFileBody(String fromdate, String todate, String separator) {
		String tmpStr = "";
		tmpStr += getString(R.string.date) + separator
				+ getString(R.string.main_code) + separator
				+ getString(R.string.main_name) + separator
				+ getString(R.string.main_Hours) + separator
				+ getString(R.string.main_Revenue)
				+ separator + getString(R.string.main_comments);
		tmpStr += "\n";

		Cursor entryCursor = mDbHelper.fetchEntrysByDateRevenue(fromdate, todate);
		for (int i = 0; i < entryCursor.getCount(); i++) {
			entryCursor.moveToPosition(i);
			tmpStr += entryCursor.getString(entryCursor
					.getColumnIndex("date"))
					+ separator
					+ entryCursor.getString(entryCursor
							.getColumnIndex("name"))
					+ separator
					+ entryCursor.getString(entryCursor
							.getColumnIndex("longname"))
					+ separator
					+ entryCursor.getDouble(entryCursor
							.getColumnIndex("hours"))
					+ separator
					+ entryCursor.getDouble(entryCursor
							.getColumnIndex("revenue"))
					+ separator
					+ "\""
					+ entryCursor.getString(
							entryCursor.getColumnIndex("comment"))
							.replace("\"", "\"\"") + "\"" + "\n";
		}
		entryCursor.close();
		return tmpStr;
	}

	/**
	 * Fills the edit tab with one editable block per entry, sets the totals without a week
	 * balance, then adds the new-entry buttons; the copy button appears only when the day has no
	 * entries.
	 */
	private void setTabHourandEditLines(TableLayout tl,
			TableLayout exteriorT, String fromdate, String todate) {
		Double sum = 0.0;
		Double revenue = 0.0;
		Cursor entryCursor = mDbHelper.fetchEntrysByDateRevenue(fromdate, todate);
		int count = entryCursor.getCount();
		for (int i = 0; i < count; i++) {
			entryCursor.moveToPosition(i);
			addEditTablerow(
					tl,
					entryCursor.getLong(entryCursor
							.getColumnIndex("_id")),
					entryCursor.getString(entryCursor
							.getColumnIndex("name")),
					entryCursor.getString(entryCursor
							.getColumnIndex("longname")),
					entryCursor.getString(entryCursor
							.getColumnIndex("comment")),
					entryCursor.getDouble(entryCursor
							.getColumnIndex("hours"))
					);
			sum += entryCursor.getDouble(entryCursor
					.getColumnIndex("hours"));
			revenue += entryCursor.getDouble(entryCursor
					.getColumnIndex("revenue"));
		}
		entryCursor.close();

		setTabHours(exteriorT, sum, revenue);

		addAddButtonTablerow(tl);
		if (count <= 0) {
			addCopyTablerow(tl);
		}
	}

	/*
	 * Listener for different buttons
	 */
	// setup the "increase" and "decrease" buttons
	private View.OnClickListener increasedecrbuttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Every view given this listener has a numeric tag, either an entry id or "0", so the
			// parse succeeds for each of them.
			String value = (String) v.getTag();
			long selEntryid = new Long(value);
			// Only the increase and decrease cases use tt; for other buttons this lookup may find
			// no view, and that result is never used.
			TextView tt = (TextView) findViewById((int)selEntryid+HOURS_ENTRY_BASE);
			switch (v.getId()) {

			case INCREASE_BUTTON:
				// updateEntry returns the new hour total, which is shown at once before
				// updateAllTabs rebuilds every tab.
				tt.setText(mDbHelper.updateEntry(selEntryid, timeIncrease)
						.toString());
				updateAllTabs();
				break;
			case DECREASE_BUTTON:
				tt.setText(mDbHelper.updateEntry(selEntryid, -timeIncrease)
						.toString());
				updateAllTabs();
				break;
			case EDIT_BUTTON:
				entry(-1, selEntryid);
				break;
			case DAYEDIT_NAME:
				entry(-1, selEntryid);
				break;
			case NEW_BUTTON:
				entry(-1, -1);
				break;
			case NEW_QUICK_BUTTON:
				codes(true);
				break;
			case COPY_PREV_BUTTON:
				// Copies the previous day's entries into editdate's day, and tabs are refreshed
				// only when at least one row was copied.
				int update_rows = mDbHelper.copyPreviousDayEntry(editdate);
				if(update_rows > 0) {
					updateAllTabs();
				}
				break;
			default:
				break;

			}
		}
	};

	public void toast(String message, int duration) {
		Toast toast = Toast.makeText(getApplicationContext(), message, duration);
		// Centered vertically instead of the default bottom position.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * action is final so the OK listener can read it; an IOException thrown by the copy becomes a
	 * toast instead of reaching the caller.
	 */
	public void alertDialogGen(String title, String message, final int action) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (action) {
						case DO_BACKUP:
							try {
								performBackup();
							} catch (IOException e) {
								toast(getString(R.string.backup_failed),
										Toast.LENGTH_LONG);
							}

							break;
						case DO_RESTORE:
							try {
								performRestore();
							} catch (IOException e) {
								toast(getString(R.string.restore_failed),
										Toast.LENGTH_LONG);
							}
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.cancel();

					}

				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/* Backup and restore */
	public void performBackup() throws IOException {
		// Close the database so its file can be copied.
		mDbHelper.close();
		// Closes the database, copies the file named by the databasename resource to the backup
		// file in external storage in 1024-byte chunks, then reopens the helper and finishes the
		// activity. If either stream cannot be opened, a toast explains which side failed and no
		// copy is made.
		String dbname = getString(R.string.databasename);

		String dir = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.directory);

		String filename = getString(R.string.backupfilename);
		InputStream myInput = null;
		try {
			myInput = new FileInputStream(dbname);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.backup_failed_db),
					Toast.LENGTH_LONG).show();
		}
		OutputStream myOutput = null;
		try {
			File directory = new File(dir);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			myOutput = new FileOutputStream(directory.getPath() + "/" + filename);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.backup_failed_sdcard),
					Toast.LENGTH_LONG).show();
		}
		if ((myInput != null) && (myOutput != null)) {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file; the loop also stops on 0.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Toast.makeText(this, getString(R.string.backup_successful),
					Toast.LENGTH_LONG).show();
		}

		// Reopen the database for the app to continue to use it.
		mDbHelper = new DbAdapter(this);
		mDbHelper.open();
		// The activity is finished whether or not the copy happened.
		finish();
	}

	/**
	 * Copies the backup file from external storage over the database file, in 1024-byte chunks.
	 * The database is closed only once the backup file is open, and after a successful copy the
	 * activity finishes without reopening the helper, as its tables would show the data from
	 * before the restore.
	 */
	public void performRestore() throws IOException {
		String dbname = getString(R.string.databasename);

		String dir = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.directory);

		String filename = getString(R.string.backupfilename);
		InputStream myInput = null;
		try {
			File directory = new File(dir + "/" + filename);
			myInput = new FileInputStream(directory);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.restore_failed_sdcard),
					Toast.LENGTH_LONG).show();
		}
		OutputStream myOutput = null;
		// Without a backup file the database is left open and untouched.
		if (myInput != null) {
			// Close the database so its file can be overwritten.
			mDbHelper.close();
			try {
				myOutput = new FileOutputStream(dbname);
			} catch (IOException e) {
				Toast.makeText(this, getString(R.string.restore_failed_db),
						Toast.LENGTH_LONG).show();
				// The database stays as it was, so the app goes on using it.
				mDbHelper.open();
			}
		}
		if ((myInput != null) && (myOutput != null)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Toast.makeText(this,
					getString(R.string.restore_successful),
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

}
