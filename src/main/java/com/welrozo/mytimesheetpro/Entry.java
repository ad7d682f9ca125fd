/*
 * Edits one timesheet entry and then creates, updates or deletes its row through DbAdapter. The
 * entry holds clock-in and clock-out dates and times, a break length, a code picked in a spinner,
 * a comment and an hour total. onCreate fills the shared fields from the saved bundle first, else
 * from intent extras (reading the stored row when entryid is not -1), else as a new entry for
 * today. Every picker callback writes into the shared Time fields, recomputes entry_hours in
 * updateTimes and redraws the hour text. Typed hours that differ from the computed total move the
 * out time by the difference, both on refresh and on save. Editing the code opens the Code
 * activity for a result and reselects the returned code.
 */
package com.welrozo.mytimesheetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class Entry extends Activity {
	private DbAdapter mDbHelper;
	/**
	 * -1 means the entry is not stored yet, so saving creates a row instead of updating one.
	 */
	private long entryid;
	/**
	 * Stays null until hours are known. While null, updateLayout shows neither the hours nor the
	 * delete button, and the saved state omits the key.
	 */
	private Double entry_hours;
	private String entry_comments;
	/**
	 * Row id of the chosen code. A value of -1 blocks saving with a warning.
	 */
	private long codeid;
	/**
	 * Dates as yyyy-MM-dd text. They are parsed into inDateT/outDateT in onCreate and rebuilt from
	 * them before saving.
	 */
	private String inDate;
	private String outDate;
	/**
	 * Request code for the Code activity. onActivityResult reacts only to this code.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private Cursor codenames;
	private SimpleCursorAdapter adapter;
	private timeConversion tc;
	
	/**
	 * Only hour and minute are edited here; breakTime holds a duration in those two fields. All
	 * three are stored as milliseconds and restored with set.
	 */
	private Time inTime = new Time();
	private Time outTime = new Time();
	private Time breakTime = new Time();
	/**
	 * Calendar dates of clock-in and clock-out, kept apart from the time-of-day fields.
	 */
	private Time inDateT = new Time();
	private Time outDateT = new Time();
	
	/**
	 * Spinner index of codeid within codenames, or -1 while no match has been found.
	 */
	private int postion = -1;
	/**
	 * Set once the Code activity returns RESULT_OK, so that cancelling still reports RESULT_OK to
	 * the caller.
	 */
	private boolean CODE_OK = false;
	
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	private static final int TIMEIN_DIALOG_ID    =   0;
	private static final int TIMEOUT_DIALOG_ID    =   1;
	private static final int TIMEBREAK_DIALOG_ID    =   2;
	private static final int DATEIN_DIALOG_ID    =   3;
	private static final int DATEOUT_DIALOG_ID    =   4;
	
	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	private View.OnClickListener  onButtonClick = new View.OnClickListener()  {
    	public void onClick(View view)  {
            
        	  switch(view.getId())  {
        		case R.id.code_ok:
        			entrysave();
        			break;
        		// The result is set only if a code was edited; otherwise it is left unset.
        		case R.id.code_cancel:
        			if (CODE_OK) {
        				setResult(RESULT_OK);
        			}
        			finish();
        			break;
        		// Reconciles the typed hour total with the clock times.
        		case R.id.code_refresh:
        			updateTimesFromManulEntry();
        			break;
        		case R.id.code_delete:
        			entrydelete();
        			break;
        		case R.id.code_edit:
        			code_edit(codeid);
        			break;
        		case R.id.code_in_time:
        			showDialog(TIMEIN_DIALOG_ID);
        			break;
        		case R.id.code_in_date:
        			showDialog(DATEIN_DIALOG_ID);
        			break;
        		case R.id.code_out_time:
        			showDialog(TIMEOUT_DIALOG_ID);
        			break;
        		case R.id.code_out_date:
        			showDialog(DATEOUT_DIALOG_ID);
        			break;
        		case R.id.code_break_time:
        			showDialog(TIMEBREAK_DIALOG_ID);
        			break;
        	  }
          }
        };
 // the callback received when the user selects a code in the spinner
 private AdapterView.OnItemSelectedListener onListSelect = new AdapterView.OnItemSelectedListener()  {

	public void onItemSelected(AdapterView<?> parent, View 
			selectedView, int pos, long id) {
    			// The cursor adapter supplies the row id of the chosen code, and that id is stored
    			// directly.
    			codeid = id; 
 	}

	public void onNothingSelected(AdapterView<?> parent) {
    	}

 };
    
 private DatePickerDialog.OnDateSetListener dateInSetListener =
     new DatePickerDialog.OnDateSetListener() {

     	 public void onDateSet(DatePicker view, int year, 
                               int monthOfYear, int dayOfMonth) {
	    	 // DatePicker months are zero-based, like Time.month, so they are copied unchanged.
	    	 // The hours are then recomputed because the day difference may have changed.
	    	 inDateT.year = year;
	    	 inDateT.month = monthOfYear;
	    	 inDateT.monthDay = dayOfMonth;
	    	 updateDisplayDate(R.id.code_in_date, inDateT.toMillis(true));
	    	 updateTimes();
	    	 updateLayout(false);
     	 }
 };
    
 private DatePickerDialog.OnDateSetListener dateOutSetListener =
     new DatePickerDialog.OnDateSetListener() {
     	 public void onDateSet(DatePicker view, int year, 
                               int monthOfYear, int dayOfMonth) {
	    	 outDateT.year = year;
	     	 outDateT.month = monthOfYear;
	     	 outDateT.monthDay = dayOfMonth;
	    	 updateDisplayDate(R.id.code_out_date, outDateT.toMillis(true));
	    	 updateTimes();
	    	 updateLayout(false);
 	 	}
 };   
    
 // the callback received when the user "sets" the time in the dialog
 private TimePickerDialog.OnTimeSetListener mTimeInSetListener =
     new TimePickerDialog.OnTimeSetListener() {
         public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
             // Only hour and minute change; the date part comes from inDateT/outDateT when hours
             // are computed.
             inTime.hour = hourOfDay;
             inTime.minute = minute;
             updateDisplay(R.id.code_in_time, inTime, false);
             updateTimes();
             updateLayout(false);
         }
     };
    
 // the callback received when the user "sets" the time in the dialog
 private TimePickerDialog.OnTimeSetListener mTimeOutSetListener =
     new TimePickerDialog.OnTimeSetListener() {
         public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
             outTime.hour = hourOfDay;
             outTime.minute = minute;
             updateDisplay(R.id.code_out_time, outTime, false);
             updateTimes();
             updateLayout(false);
         }
     };
    
 // the callback received when the user "sets" the time in the dialog
 private TimePickerDialog.OnTimeSetListener mTimeBreakSetListener =
     new TimePickerDialog.OnTimeSetListener() {
         public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
             breakTime.hour = hourOfDay;
             breakTime.minute = minute;
             // The break is a duration, so it is drawn as padded HH:mm rather than as a clock
             // time.
             updateDisplay(R.id.code_break_time, breakTime, true);  
             updateTimes();
             updateLayout(false);
         }
     };
        
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        
       mDbHelper = new DbAdapter(this);
       // Opened here and closed in onDestroy, after the code cursor.
       mDbHelper.open();
        
       tc = new timeConversion();
       Button okbutton = (Button) this.findViewById(R.id.code_ok);
       okbutton.setOnClickListener(onButtonClick);
       
       Button cancelbutton = (Button) this.findViewById(R.id.code_cancel);
       cancelbutton.setOnClickListener(onButtonClick);
       
       ImageButton entrydeletebutton = (ImageButton) this.findViewById(R.id.code_delete);
       entrydeletebutton.setOnClickListener(onButtonClick);
       
       ImageButton codeeditbutton = (ImageButton) this.findViewById(R.id.code_edit);
       codeeditbutton.setOnClickListener(onButtonClick);
       
       Button intimebutton = (Button) this.findViewById(R.id.code_in_time);
       intimebutton.setOnClickListener(onButtonClick);
       
       Button outtimebutton = (Button) this.findViewById(R.id.code_out_time);
       outtimebutton.setOnClickListener(onButtonClick);
       
       Button breaktimebutton = (Button) this.findViewById(R.id.code_break_time);
       breaktimebutton.setOnClickListener(onButtonClick);
       
       Button indatebutton = (Button) this.findViewById(R.id.code_in_date);
       indatebutton.setOnClickListener(onButtonClick);
       
       Button outdatebutton = (Button) this.findViewById(R.id.code_out_date);
       outdatebutton.setOnClickListener(onButtonClick);
       
       ImageButton coderefreshbutton = (ImageButton) this.findViewById(R.id.code_refresh);
       coderefreshbutton.setOnClickListener(onButtonClick);
       
       Bundle bundle = this.getIntent().getExtras();
       // Saved instance state takes priority over the intent, so a recreated activity keeps
       // unsaved edits.
       if (savedInstanceState != null  && !savedInstanceState.isEmpty()) {
    	   entryid =     		savedInstanceState.getLong("entryid");
    	   // When no hours were saved, entry_hours stays null.
    	   if (savedInstanceState.containsKey("entry_hours")) {
    		   entry_hours = 		savedInstanceState.getDouble("entry_hours");
    	   }
    	   entry_comments = 	savedInstanceState.getString("entry_comments");
    	   inDate =				savedInstanceState.getString("inDate");
    	   codeid =		   		savedInstanceState.getLong("codeid");
    	   inTime.set(			savedInstanceState.getLong("inTime"));
    	   outTime.set(			savedInstanceState.getLong("outTime"));
    	   breakTime.set(		savedInstanceState.getLong("breakTime"));
    	   outDate =			savedInstanceState.getString("outDate");    	   
       } else if (bundle != null && !bundle.isEmpty()) {
    	   entryid = bundle.getLong("entryid");
    	   codeid = bundle.getLong("codeid");
    	   // In and out both start on the passed date. For a stored entry, the out date is then
    	   // replaced by the row's dateout.
    	   inDate = bundle.getString("date");
    	   outDate = bundle.getString("date");
    	   
    	   if (entryid != -1) {
    		   Cursor entry = mDbHelper.fetchEntrys(entryid);
    		   
    		   entry_hours = entry.getDouble(entry.getColumnIndex("hours"));
    		   entry_comments = entry.getString(entry.getColumnIndex("comment"));
    		   // The stored row's code overrides the one passed in the extras.
    		   codeid = entry.getInt(entry.getColumnIndex("codeid"));
    		   
    		   // A null clock column leaves the matching Time untouched.
    		   if (!entry.isNull(entry.getColumnIndex("clockinMilli"))) {
    			   inTime.set(entry.getLong(entry.getColumnIndex("clockinMilli")));
    		   }
    		   if (!entry.isNull(entry.getColumnIndex("clockoutMilli"))) {
    			   outTime.set(entry.getLong(entry.getColumnIndex("clockoutMilli")));
    		   }
    		   if (!entry.isNull(entry.getColumnIndex("clockbreakMilli"))) {
    			   breakTime.set(entry.getLong(entry.getColumnIndex("clockbreakMilli")));
    		   }
    		   outDate = entry.getString(entry.getColumnIndex("dateout"));
    		   
    		   
    		   entry.close();
    	   }
       } else {	  
    	   // With no extras nothing is stored yet, so delete is hidden until hours exist. The new
    	   // entry is for today.
    	   entrydeletebutton.setVisibility(View.INVISIBLE);
    	   entryid = -1;
    	   inDateT.setToNow();
    	   inDate = outDate = (String) DateFormat.format(DATE_FORMAT, inDateT.toMillis(true));
       }
       // Stripping the dashes turns yyyy-MM-dd into the compact yyyyMMdd form that Time.parse
       // reads.
       inDateT.parse(inDate.replace("-", ""));
       outDateT.parse(outDate.replace("-", ""));
       
       Spinner spinner = (Spinner) findViewById(R.id.code_selected);
       codenames = mDbHelper.fetchAllCodeNames(13, this);
	       // Must run after the cursor is loaded and before the spinner selection below.
	       findSetPosition();
	       
	       adapter = new SimpleCursorAdapter(getApplicationContext(), 
			    android.R.layout.simple_spinner_item, codenames, 
				new String[] {"name"}, 
				new int[] { android.R.id.text1 });
			
		adapter.setDropDownViewResource(
		        android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(onListSelect);
        
		// If the code was not found, the spinner keeps its default selection.
		if (postion != -1) {
			spinner.setSelection(postion);
		}
		// toMillis ignores hour and minute for all-day Times, so the flag is cleared before any
		// time is stored.
		inTime.allDay = false;
		outTime.allDay = false;
		breakTime.allDay = false;
	   
       // A full redraw fills in the comment, times and dates.
       updateLayout(true);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The code cursor is closed before the database helper.
    	if (codenames != null && !codenames.isClosed()) {
    		codenames.close();
    	}
    	mDbHelper.close();
    }
    
    public void onSaveInstanceState(Bundle outState) {
       TextView Codecomment = (TextView) findViewById(R.id.code_comment);
       // The comment and hour fields are read into the members only here and on save. Hours that
       // do not parse keep their previous value, and a comma becomes a dot, so "7,5" reads as 7.5.
       entry_comments = Codecomment.getText().toString();
       
       TextView Codetime = (TextView) findViewById(R.id.code_time);
       String tmpHours = Codetime.getText().toString();
       if (tmpHours.length() != 0) {
    	   try {
    		   entry_hours = new Double(tmpHours.replace(',', '.'));
    	   } catch (NumberFormatException e) {
    	   }
       }

	   outState.putLong("entryid",     		entryid); 
	   if (entry_hours != null) {
		   outState.putDouble("entry_hours", 		entry_hours);
	   }
	   outState.putString("entry_comments", 	entry_comments);
	   outState.putLong("codeid",		   		codeid);	  
	   outState.putLong("inTime",   			inTime.toMillis(true));  
	   outState.putLong("outTime",   			outTime.toMillis(true));  
	   outState.putLong("breakTime",   			breakTime.toMillis(true));

	   // The pickers update only inDateT/outDateT, so the strings are rebuilt before being stored.
	   inDate = (String) DateFormat.format(DATE_FORMAT, inDateT.toMillis(true));
	   outState.putString("inDate",				inDate);
	   outDate = (String) DateFormat.format(DATE_FORMAT, outDateT.toMillis(true));	   
	   outState.putString("outDate",			outDate);
	   
    }
    
    public void onActivityResult(int requestCode, int resultCode, 
    		Intent data) {
    	if (requestCode == ACTIVITY_CREATE) {
    		if (resultCode == RESULT_OK) {
    			CODE_OK = true;
    			if (data != null) {
	    			Bundle bundle = data.getExtras();
	    			if (!bundle.isEmpty()) {
	    		    	// After the code edit, names are requeried and the returned code is
	    		    	// located and reselected.
	    		    	codeid = bundle.getLong("codeid");
	    		    	
	    		    	codenames.requery();
	    		        findSetPosition();
	
	    		        if (postion != -1) {
	    		        	Spinner spinner = (Spinner) findViewById(R.id.code_selected);
	    		        	spinner.setSelection(postion);
	    		        }
	    			}
    			}
    		}
    	}
    }
    
    /**
     * Scans forward with moveToNext, comparing column 0 with codeid, and records the first
     * matching position. It then moves the cursor back to the first row.
     */
    private void findSetPosition() {
        if (codeid != -1 && codenames != null && codenames.getCount() > 0) {
    		while (codenames.moveToNext()) {
    			if (codenames.getLong(0) == codeid) {
    				postion = codenames.getPosition();
    				break;
    			}
    		}
    		codenames.moveToFirst();
        }
    }
    
    /**
     * With allchange true, redraws the comment, times and dates; with false, only the hour text.
     * While entry_hours is null, a full redraw paints only the dates. The delete button is shown
     * once hours exist.
     */
    private void updateLayout(boolean allchange) {
    	if (entry_hours != null) {
	        TextView Codetime = (TextView) this.findViewById(R.id.code_time);
			Codetime.setText(entry_hours.toString());
	
	        ImageButton entrydeletebutton = (ImageButton) this.findViewById(R.id.code_delete);
	        if (entrydeletebutton.getVisibility() == View.INVISIBLE) {
	        	entrydeletebutton.setVisibility(View.VISIBLE);
	        }
	        
	        if (allchange) {
	            TextView Codecomment = (TextView) this.findViewById(R.id.code_comment);
	            Codecomment.setText(entry_comments);
	            
	            this.updateDisplay(R.id.code_in_time, inTime, false);
	            this.updateDisplay(R.id.code_out_time, outTime, false);
	            this.updateDisplay(R.id.code_break_time, breakTime, true);
	            this.updateDisplayDate(R.id.code_in_date, inDateT.toMillis(true));
	            this.updateDisplayDate(R.id.code_out_date, outDateT.toMillis(true));
	        }
    	} else {
    		if (allchange) {
		        this.updateDisplayDate(R.id.code_in_date, inDateT.toMillis(true));
		        this.updateDisplayDate(R.id.code_out_date, outDateT.toMillis(true));
    		}
    	}
    }
    
    private void updateTimesFromManulEntry() {
    	TextView Codetime = (TextView) this.findViewById(R.id.code_time);
        String tmpHours = Codetime.getText().toString();
        tmpHours = tmpHours.replace(',', '.');
        // An empty field counts as 0.0. A zero or unparseable value changes nothing.
        if (tmpHours.length() == 0) {
        	tmpHours = "0.0";
        }
    	Double tmpDblHours = null;
    	try {
    		tmpDblHours = new Double(tmpHours);
    	}catch (Exception e) {
    		
    	}
    	if (tmpDblHours != null) {
    		// Example: computed 8.0, typed 8.5. The difference of 0.5 is split by tc into hour and
    		// minute parts, and both are added to the out time.
    		if (entry_hours != null && tmpDblHours.doubleValue() != 0.0 && tmpDblHours.compareTo(entry_hours) != 0) {
    			// shift the out time by the difference between the typed and the calculated hours
	    		Double diff = tmpDblHours-entry_hours;
	    		outTime.hour += tc.dblTimetoHour(diff);
	    		outTime.minute += tc.dblTimetoMin(diff);
	    		    		
	    		updateLayoutTime();
	    		// Storing the typed value makes a second refresh with the same text do nothing.
	    		entry_hours = tmpDblHours;
    		}
    	}
    }
    
    /**
     * Redraws only the three time buttons; the dates and hour text are left alone.
     */
    private void updateLayoutTime() {
    	this.updateDisplay(R.id.code_in_time, inTime, false);
        this.updateDisplay(R.id.code_out_time, outTime, false);
        this.updateDisplay(R.id.code_break_time, breakTime, true);
    }
    
    @Override
     protected Dialog onCreateDialog(int id) {  
         switch (id) {
         case TIMEIN_DIALOG_ID:	
             // Time pickers use the 24-hour layout and start from the current field values.
             return new TimePickerDialog(this, mTimeInSetListener, inTime.hour, inTime.minute, true);
         case TIMEOUT_DIALOG_ID:	
             return new TimePickerDialog(this, mTimeOutSetListener, outTime.hour, outTime.minute, true);
         case TIMEBREAK_DIALOG_ID:	
             return new TimePickerDialog(this, mTimeBreakSetListener, breakTime.hour, breakTime.minute, true);
         case DATEIN_DIALOG_ID:	
        	 return new DatePickerDialog(this, dateInSetListener, inDateT.year, inDateT.month, inDateT.monthDay);
         case DATEOUT_DIALOG_ID:	
        	 return new DatePickerDialog(this, dateOutSetListener, outDateT.year, outDateT.month, outDateT.monthDay);
         } 
         // Ids without a matching case get no dialog.
         return null;
     }

    @Override
     protected void onPrepareDialog(int id, Dialog dialog) {
         // Cached dialogs are created only once, so the time pickers are reset to the current
         // values before each showing. Date dialogs are not touched here.
         switch (id) {
         case TIMEIN_DIALOG_ID:
             ((TimePickerDialog) dialog).updateTime(inTime.hour, inTime.minute);
             break;
         case TIMEOUT_DIALOG_ID:
             ((TimePickerDialog) dialog).updateTime(outTime.hour, outTime.minute);
             break;
         case TIMEBREAK_DIALOG_ID:
             ((TimePickerDialog) dialog).updateTime(breakTime.hour, breakTime.minute);
             break;
         }
     }
    
    private void updateTimes() {
    	// Runs only after an out time other than 00:00 has been set. Hour and minute differences
    	// may be negative; tc.hoursToTime combines them.
    	if (outTime.hour != 0  || outTime.minute != 0) {
	    	Integer hour = outTime.hour - inTime.hour;
	    	Integer min = outTime.minute - inTime.minute;
	    	
	    	// normalize fills gmtoff, which the day difference below relies on.
	    	inDateT.normalize(true);
	    	outDateT.normalize(true);
	    	// Whole calendar days between the two dates, each taken with its own gmtoff. Example:
	    	// in 22:00, out 06:00 the next day gives hour -16 + 24 = 8.
	    	int days = Time.getJulianDay(outDateT.toMillis(true), outDateT.gmtoff) - Time.getJulianDay(inDateT.toMillis(true), inDateT.gmtoff);
	    	if (days != 0) {
	    		hour += days*24;
	    	}
	    	
	    	// Example: in 09:30, out 17:15, break 00:45 gives hour 8 and min -15 - 45 = -60, which
	    	// are passed to hoursToTime.
	    	if (breakTime.hour != 0  || breakTime.minute != 0) {
	    		hour = hour-breakTime.hour;
	    		min = min - breakTime.minute;
	    	}
	    	
	    	entry_hours = tc.hoursToTime(hour, min);
    	}
    }
    
 /**
  * 00:00 is shown literally. A break is shown as a padded duration; other times use the device's
  * time format applied to the milliseconds.
  */
 private void updateDisplay(int id, Time time, boolean breakt) {
    	 long timeMilli = time.toMillis(false);
    	 Button mTimeDisplay = (Button)this.findViewById(id);
    	 
    	 if (time.hour == 0  && time.minute == 0 )
    		 mTimeDisplay.setText("00:00");
    	 else if (breakt) { 	 
    		 mTimeDisplay.setText(" " + pad(time.hour) + ":" + pad(time.minute) + " ");
    	 } else {
    		 mTimeDisplay.setText(" " + DateFormat.getTimeFormat(getApplicationContext()).format(timeMilli) + " ");
    	 }
    	 mTimeDisplay.refreshDrawableState();
     }
 
 /**
  * Left-pads to two digits: 7 gives "07" and 12 gives "12".
  */
 private static String pad(int c) {
     return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
 }
 
 private void updateDisplayDate(int id, long dateMilli) {
     // Day, Month day, Year
     Button mTimeDisplay = (Button)this.findViewById(id);
     // Weekday, month, day and year, for example in the form "E, MMM dd, yyyy".
     mTimeDisplay.setText(DateFormat.format("E, MMM dd, yyyy",  dateMilli));
     mTimeDisplay.refreshDrawableState();
 }
    
 private void entrysave() {
    
	 // Same reconciliation as the refresh button, but a typed 0 is not skipped.
	 TextView Codetime = (TextView) this.findViewById(R.id.code_time);
	 String tmpHours = Codetime.getText().toString().replace(',', '.');
     if (tmpHours.length() == 0) {
     	tmpHours = "0.0";
     }
 	 Double tmpDblHours = null;
 	 try {
 		tmpDblHours = new Double(tmpHours);
 	 }catch (Exception e) {
 		
 	 }
 	 if (tmpDblHours != null) {
 		if (entry_hours != null && tmpDblHours.compareTo(entry_hours) != 0) {
    		Double diff = tmpDblHours-entry_hours;
    		outTime.hour += tc.dblTimetoHour(diff);
    		outTime.minute += tc.dblTimetoMin(diff);
 		}
 	 }		
 	// Takes the parsed value, or null when the text does not parse, even after a failed validation
 	// below.
 	entry_hours = tmpDblHours;
	
    TextView Codecomment = (TextView) this.findViewById(R.id.code_comment);
    entry_comments = Codecomment.getText().toString();
    
    // Either failed check shows a warning and returns, leaving the activity open with its edits.
    if (codeid == -1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.entry_warning_save))
               .setCancelable(false)
               .setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
               });
        AlertDialog alert = builder.create();
        alert.show();
        return;    
    } else if (inDateT.toMillis(true) > outDateT.toMillis(true)) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.entry_warning_save2))
               .setCancelable(false)
               .setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
               });
        AlertDialog alert = builder.create();
        alert.show();
        return;  
    }
    
    inDate = (String) DateFormat.format(DATE_FORMAT, inDateT.toMillis(true));
    outDate = (String) DateFormat.format(DATE_FORMAT, outDateT.toMillis(true));
    // The code id is passed as text in both calls.
    if (entryid == -1) {
    	mDbHelper.createEntry(new Long(codeid).toString(), inDate, entry_hours, entry_comments, inTime.toMillis(true), outTime.toMillis(true), outDate, breakTime.toMillis(true));
    } else {
    	mDbHelper.updateEntry(entryid, inDate, entry_hours, new Long(codeid).toString(), entry_comments, inTime.toMillis(true), outTime.toMillis(true), outDate, breakTime.toMillis(true));
    }
	// RESULT_OK tells the caller that the data changed.
	setResult(RESULT_OK);
	finish();
 }
 
  /**
   * Asks for confirmation; only the Yes button deletes.
   */
  private void entrydelete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(this.getString(R.string.code_confirm_delete))
    	   .setCancelable(false)
       	   .setPositiveButton(this.getString(R.string.Yes), new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
           			 deleteentry();
           		}          		   
            
       	   })
     	   .setNegativeButton(this.getString(R.string.No), new DialogInterface.OnClickListener() {
           	   public void onClick(DialogInterface dialog, int id) {
           			dialog.cancel();
           		}
     	   });
    AlertDialog alert = builder.create();
    alert.show();
 }
    
 /**
  * Deletes by entryid, confirms with a toast and closes with RESULT_OK.
  */
 public void deleteentry() {
	mDbHelper.deleteEntry(entryid);
	
    toast(this.getString(R.string.code_toast_comfirm));
    
	setResult(RESULT_OK);
	finish();
 } 
 
 /**
  * The parameter shadows the field. The Code activity's result is handled in onActivityResult
  * under ACTIVITY_CREATE.
  */
 private void code_edit(long codeid) {
	 Intent i = new Intent(this, Code.class);
	 Bundle bundle = new Bundle();
	 bundle.putLong("codeid", codeid);
	 i.putExtras(bundle);
	 this.startActivityForResult(i, ACTIVITY_CREATE);
 }
 
 public void toast(String message) {
	 Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
     // Centred vertically on the screen.
     toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	 toast.show();    
 }
}
