/*
 * Edits one company row, with a name, an email and a def value, or creates one when the id passed
 * in is -1. The id comes from the intent extras or, when those are empty, from saved state. An
 * existing row is loaded from DbAdapter straight into the fields and the two text views. Save
 * writes the text views back and creates or updates the row. Delete requires confirmation and then
 * removes the row; both actions end the screen with RESULT_OK.
 */
package com.welrozo.mytimesheetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Company extends Activity {
	private String company_namne;
	private String company_email;
	private long companyid;
    /**
     * def is read from the row and written back unchanged, because no view on this screen edits
     * it. A new company passes on 0 unless saved state restored another value.
     */
    private int def;
    private DbAdapter mDbHelper;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company);
        
        mDbHelper = new DbAdapter(this);
        mDbHelper.open();

        Button savePrefbutton = (Button) findViewById(R.id.company_save);
        savePrefbutton.setOnClickListener(onButtonClick);
        
        Button cancelPrefbutton = (Button) findViewById(R.id.company_cancel);
        cancelPrefbutton.setOnClickListener(onButtonClick);
        
        final ImageButton codedeletebutton = (ImageButton) findViewById(R.id.company_delete);
        codedeletebutton.setOnClickListener(onButtonClick);
        
        Bundle bundle = getIntent().getExtras();
    	// The extras bundle wins. Saved state fills the fields only when the extras are empty.
    	if (!bundle.isEmpty()) {
 		   companyid = bundle.getLong("companyid");
 		} else if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
 		   companyid = savedInstanceState.getLong("companyid");
 		   company_namne = savedInstanceState.getString("company_namne");
 		   company_email = savedInstanceState.getString("company_email");
 		   def = savedInstanceState.getInt("def");
 		}
        
        // an id of -1 means a new company is being created
        if (companyid == -1) {
        	codedeletebutton.setVisibility(View.INVISIBLE);
         } else {
        	 // The cursor's columns are read by name and the cursor is closed before the views are
        	 // filled, so the two text views show the stored values.
        	 Cursor company = mDbHelper.fetchCompany(companyid);
        	 company_namne = company.getString(company.getColumnIndex("name"));
        	 company_email = company.getString(company.getColumnIndex("email"));
        	 def = company.getInt(company.getColumnIndex("def"));
        	 company.close();
        	 ((TextView) findViewById(R.id.company_name)).setText(company_namne);
        	 ((TextView) findViewById(R.id.company_email)).setText(company_email);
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
    	outState.putLong("companyid", companyid);
    	outState.putString("company_namne", company_namne);
    	outState.putString("company_email", company_email);
    	// Every field is saved, including def, so a restore whose extras are empty gets back all
    	// four values.
    	outState.putInt("def", def);
    }
    
    private OnClickListener onButtonClick = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			 case R.id.company_delete:
		       	delete_company();
		       	break;
            case R.id.company_save:
            	save_company();
            	break;
            case R.id.company_cancel:
            	finish();
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Accepts any text for name and email without checking it. Unlike delete, no toast is shown,
	 * and the result carries no id.
	 */
	private void save_company() {
		TextView name = (TextView) findViewById(R.id.company_name);
		company_namne = name.getText().toString();
		
		TextView email = (TextView) findViewById(R.id.company_email);
		company_email = email.getText().toString();
		
		if (companyid == -1) {
			// The returned row id is kept in companyid, replacing -1, so the activity now refers
			// to the created row.
			companyid = mDbHelper.createCompany(company_namne, company_email, def);
		} else {
			mDbHelper.updateCompany(companyid, company_namne, company_email, def);
		}
		setResult(RESULT_OK);
        finish();
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose Yes or No. Only Yes reaches
	 * deletecompany.
	 */
	private void delete_company() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.company_delete_confirm))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   deletecompany();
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
     * Removes the row by the current id, confirms with a toast, and returns RESULT_OK with no
     * data.
     */
    public void deletecompany() {
    	mDbHelper.deleteCompany(companyid);
        toast(getString(R.string.company_delete_done));
        setResult(RESULT_OK);
        finish();
	}
    
    /**
     * Uses the application context and centres the toast vertically, matching the toasts in Code.
     */
    public void toast( String message ) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
