package com.welrozo.mytimesheetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, the host that stands in for the phone: opens the manifest's
 * launcher activity and prints its first screen. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
				.setup().get();
		// Robolectric's TabActivity keeps the tabs in its own TabHost, and their titles in its specs.
		TabHost tabHost = ((TabActivity) activity).getTabHost();
		for (TabHost.TabSpec spec : (List<TabHost.TabSpec>) ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs")) {
			System.out.println("Tab: " + shadowOf(spec).getIndicatorLabel());
		}
		System.out.println("Edit tab: " + ((TextView) activity.findViewById(R.id.date1)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.textview0).findViewById(R.id.hours)).getText());
	}
}
