/*
 * Shows the about screen and routes its four clickable views through one shared listener that
 * switches on the view id. The OK button closes the screen. The recommend button and the email
 * address each open a mailto intent, and the web link opens a browser intent. At creation, the app
 * label gets the installed version name appended to it.
 */
package com.welrozo.mytimesheetpro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);

	    Button okbutton = (Button) findViewById(R.id.a_ok);
	    okbutton.setOnClickListener(onClick);
	    
	    Button recomendbutton = (Button) findViewById(R.id.a_recomend_friend);
	    recomendbutton.setOnClickListener(onClick);
	    
	    final TextView web = (TextView) findViewById(R.id.a_web);
	    web.setOnClickListener(onClick);
	    
	    final TextView email = (TextView) findViewById(R.id.a_email);
	    email.setOnClickListener(onClick);

	    // The version name comes from the package manager's record of this app, so it needs no
	    // field of its own. If the lookup throws, the label still gets "  v" appended, but nothing
	    // follows it.
	    String version;
	    try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
	    TextView app = (TextView) findViewById(R.id.a_app_label);
        app.setText(app.getText() + "  v" + version);
	}
	
	/**
	 * One listener serves all four views, and each case is picked by view id. Ids not listed fall
	 * through to default and do nothing.
	 */
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.a_ok:
            	finish();
            	break;
            case R.id.a_recomend_friend:
            	// The bare "mailto:" leaves the recipient empty for the user to fill in. The body
            	// is the first string, a space and the app name, then a blank line, the second
            	// string, a newline and the download string.
            	sendEmail("mailto:", 
	            	About.this.getString(R.string.app_name),
					About.this.getString(R.string.about_recomed_friend_email_1) + " " + About.this.getString(R.string.app_name) + "\n\n"
					+ About.this.getString(R.string.about_recomed_friend_email_2) + "\n" + About.this.getString(R.string.download));
            	
            	break;
            case R.id.a_web:	
            	String this_url = About.this.getString(R.string.web);
            	showWeb(this_url);
            	break;
            case R.id.a_email:	
            	sendEmail("mailto:" + About.this.getString(R.string.email), About.this.getString(R.string.app_name), "");
            	break;
			default:
				break;
			}
		}
	};
	
	private void showWeb( String this_url ) {
		Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this_url));
        startActivity(i);
	}
	
	/**
	 * The email address, or the bare "mailto:" scheme, travels as the intent's data URI. Subject
	 * and body go as standard extras for whichever mail app handles the view action.
	 */
	private void sendEmail(String email, String subj, String text) {
		Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setType("text/plain");
        i.setData(Uri.parse(email));
        i.putExtra(Intent.EXTRA_SUBJECT, subj);
        i.putExtra(Intent.EXTRA_TEXT, text);
        this.startActivity(i);
	}
	
}
