/*
 * Edits one code row, with a short name, a long name and an optional hour rate, or creates a new
 * one when the id passed in is -1. The id arrives in the intent extras or, when those are empty,
 * from saved state. An existing row is loaded from DbAdapter into the fields and then into the
 * views by updateLayout. Save reads the views back, validates the rate and then creates or updates
 * the row, returning its id to the caller. Delete asks for confirmation first and then removes the
 * code together with its entries.
 */
package com.welrozo.mytimesheetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Code extends Activity {
	private String code_namne;
    private String code_longname;
    private long codeid;
    private DbAdapter mDbHelper;
    /**
     * This is a boxed Double so that null can stand for "no rate set", which is separate from a
     * rate of 0.0.
     */
    private Double hour_rate = 0.0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        
        // The helper opened here is closed in onDestroy, so every database call made by this
        // screen happens between the two.
        mDbHelper = new DbAdapter(this);
        mDbHelper.open();

        Button savePrefbutton = (Button) findViewById(R.id.code_pref_save);
        savePrefbutton.setOnClickListener(onButtonClick);
        
        Button cancelPrefbutton = (Button) findViewById(R.id.code_pref_cancel);
        cancelPrefbutton.setOnClickListener(onButtonClick);
        
        final ImageButton codedeletebutton = (ImageButton) findViewById(R.id.code_pref_delete);
        codedeletebutton.setOnClickListener(onButtonClick);
        
        Bundle bundle = getIntent().getExtras();
    	// Intent extras take precedence. Saved state is read only when the extras bundle is empty.
    	if (!bundle.isEmpty()) {
 		   codeid = bundle.getLong("codeid");
 		} else if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
 		   codeid = savedInstanceState.getLong("codeid");
 		   code_namne = savedInstanceState.getString("code_namne");
 		   code_longname = savedInstanceState.getString("code_longname");
 		   hour_rate = savedInstanceState.getDouble("hour_rate");
 		}
        
        // an id of -1 means a new code is being created
        if (codeid == -1) {
        	Button cancelbutton = (Button) findViewById(R.id.code_pref_cancel);
        	cancelbutton.setVisibility(View.VISIBLE);
        	codedeletebutton.setVisibility(View.INVISIBLE);
         } else {
        	// Columns are read by name from the returned cursor, which is closed before
        	// updateLayout copies the fields into the views.
        	Cursor code = mDbHelper.fetchCode(codeid);
        	code_namne = code.getString(code.getColumnIndex("name"));
        	code_longname = code.getString(code.getColumnIndex("longname"));
        	// A SQL NULL rate is kept as null rather than 0.0, so updateLayout leaves the rate
        	// field blank.
        	hour_rate = code.isNull(code.getColumnIndex("hour_rate")) ? null : code.getDouble(code.getColumnIndex("hour_rate"));
        	
    	    code.close();
         	updateLayout();
         }

    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       mDbHelper.close();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putLong("codeid", codeid);
    	outState.putString("code_namne", code_namne);
    	outState.putString("code_longname", code_longname);
    	// putDouble takes a primitive, so a null rate is left out of the bundle instead of being
    	// unboxed.
    	if (hour_rate != null) {
    		outState.putDouble("hour_rate", hour_rate);
    	}
    }
    
    /**
     * Copies the loaded fields into the views. The rate view is touched only when a rate exists.
     * The delete button is made visible again if it was hidden.
     */
    private void updateLayout() {
    	TextView prefid = (TextView) findViewById(R.id.pref_id);
        prefid.setText(new Long(codeid).toString());
        
        TextView prefshort = (TextView) findViewById(R.id.pref_short);
        prefshort.setText(code_namne);
        
        TextView prefname = (TextView) findViewById(R.id.pref_name);
        prefname.setText(code_longname);
        
        if (hour_rate != null) {
            TextView prefhours = (TextView) findViewById(R.id.code_pref_hourrate);
            prefhours.setText(hour_rate.toString());
        }
      
        ImageButton codedeletebutton = (ImageButton) findViewById(R.id.code_pref_delete);
        if (codedeletebutton.getVisibility() == View.INVISIBLE) {
          codedeletebutton.setVisibility(View.VISIBLE);
        } 
    }
    
    private OnClickListener onButtonClick = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
            case R.id.code_pref_save:
            	codeprefsave();
            	break;
            case R.id.code_pref_cancel:
            	finish();
            	break;
            case R.id.code_pref_delete:
            	codeprefdelete();
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Commits the screen to the database. For example, an empty rate box stores a null rate,
	 * "12.5" stores 12.5, and "abc" shows a toast and returns without saving or closing.
	 */
	private void codeprefsave() {
		 TextView prefshort = (TextView) findViewById(R.id.pref_short);
         code_namne = prefshort.getText().toString();
         
         TextView prefname = (TextView) findViewById(R.id.pref_name);
         code_longname = prefname.getText().toString();
         
         TextView prefhourrate = (TextView) findViewById(R.id.code_pref_hourrate);
         String temphourrate = prefhourrate.getText().toString();
         // Text that is not a number is refused, and the screen stays open.
         if (temphourrate.length() == 0) {
        	 hour_rate = null;
         } else {
        	 try {
        		 hour_rate = new Double(temphourrate);
        	 } catch (NumberFormatException e) {
        		 toast(getString(R.string.preferences_toast_unvalid_number));
        		 return;
        	 }
         }
         
         if (codeid == -1) {
         	// createCode returns the new row id, and it is stored in codeid so the result bundle
         	// carries the real id. The other columns are passed as null, 0 and 0.
         	codeid = mDbHelper.createCode(code_namne, code_longname, null, hour_rate, 0, 0);
         	Intent datai = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("codeid", codeid);
            datai.putExtras(bundle);
            // Both branches return the id under the "codeid" key so the caller can pick out the
            // saved code.
            setResult(RESULT_OK, datai);
         } else {
         	mDbHelper.updateCode(codeid, code_namne, code_longname, null, hour_rate, 0 ,0);
         	Intent datai = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("codeid", codeid);
            datai.putExtras(bundle);
            setResult(RESULT_OK, datai);
         }
         
         toast(getString(R.string.pref_toast_saved));
         finish();
    }
	
	private void codeprefdelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through Yes or No. Only Yes reaches
        // deletecode.
        builder.setMessage(getString(R.string.pref_confirm_delete))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   deletecode();
                   }
               })
               .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
    /**
     * Deletes through deleteCodeandEntrys with the current id. The result is RESULT_OK with no
     * data, so unlike a save the caller gets no id back.
     */
    public void deletecode() {
    	mDbHelper.deleteCodeandEntrys(codeid);
        toast(getString(R.string.pref_toast_comfirm));
        setResult(RESULT_OK);
        finish();
	}
    
    /**
     * Shows a short toast centred vertically, using the application context so it is not tied to
     * this screen's window.
     */
    public void toast( String message ) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
