/*
 * Tests the screens for codes and companies. A code is picked from the list that the edit_code
 * menu item shows and edited, then a new one is added with its rate checked as a number. Deleting
 * a code removes its entries too. A code saved from the Entry screen returns its id and becomes
 * Entry's selection. The Company screen is opened directly with a companyid extra to create,
 * reload, update and delete one company. Both screens keep typed, unsaved fields when they are
 * recreated.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CodeAndCompanyTest extends AppTestSupport {

	@Test
	public void codesAreListedEditedCreatedAndDeletedWithTheirEntries() {
		long a = code("A", "Alpha", 40.0);
		long b = code("B", "Beta", null);
		entry(a, "2026-12-17", 2, "");
		entry(b, "2026-12-17", 1, "");
		start(2026, 12, 17);
		menu(R.id.edit_code);
		// Item 1 opens the first stored code, A; the positive button, used below, starts a blank
		// code instead.
		shadowOf(dialog()).clickOnItem(1);
		Code code = open(main, Code.class);
		assertEquals("A", text(code, R.id.pref_short));
		assertEquals("Alpha", text(code, R.id.pref_name));
		assertEquals("40.0", text(code, R.id.code_pref_hourrate));
		type(code, R.id.pref_name, "Alpha work");
		// An empty rate is stored as NULL, not as zero, as the check below shows.
		type(code, R.id.code_pref_hourrate, "");
		click(code, R.id.code_pref_save);
		back(main, code);
		Cursor stored = db().fetchCode(a);
		assertEquals("Alpha work", stored.getString(stored.getColumnIndex("longname")));
		assertTrue(stored.isNull(stored.getColumnIndex("hour_rate")));

		menu(R.id.edit_code);
		press(DialogInterface.BUTTON_POSITIVE);
		code = open(main, Code.class);
		assertEquals("", text(code, R.id.pref_short));
		// A new code has nothing to delete, so its delete button is hidden.
		assertEquals(View.INVISIBLE, code.findViewById(R.id.code_pref_delete).getVisibility());
		type(code, R.id.pref_short, "C");
		type(code, R.id.pref_name, "Gamma");
		// "." is not a number, so save only shows a toast and the screen stays open.
		type(code, R.id.code_pref_hourrate, ".");
		click(code, R.id.code_pref_save);
		assertEquals(code.getString(R.string.preferences_toast_unvalid_number), toast());
		assertEquals(false, code.isFinishing());
		type(code, R.id.code_pref_hourrate, "12.5");
		click(code, R.id.code_pref_save);
		// Save returns the new code's id in the codeid extra; the -1 default would find no row.
		stored = db().fetchCode(shadowOf(code).getResultIntent().getLongExtra("codeid", -1));
		assertEquals("C", stored.getString(stored.getColumnIndex("name")));
		assertEquals(12.5, stored.getDouble(stored.getColumnIndex("hour_rate")), 0);

		menu(R.id.edit_code);
		shadowOf(dialog()).clickOnItem(1);
		code = open(main, Code.class);
		// The NULL rate stored earlier shows as empty text.
		assertEquals("", text(code, R.id.code_pref_hourrate));
		click(code, R.id.code_pref_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(code.getString(R.string.pref_toast_comfirm), toast());
		back(main, code);
		// Deleting A also removed A's entry: two entries became one, and the day total is B's 1.00
		// h.
		assertEquals(0, db().fetchCode(a).getCount());
		assertEquals(1, db().fetchAllEntrys().getCount());
		assertEquals("Total: 1.00 h", total(R.id.textview0));
	}

	@Test
	public void aCodeSavedFromEntryIsChosenThere() {
		code("A", "Alpha", null);
		start(2026, 12, 17);
		menu(R.id.add);
		Entry entry = open(main, Entry.class);
		click(entry, R.id.code_edit);
		Code code = open(entry, Code.class);
		type(code, R.id.pref_short, "B");
		type(code, R.id.pref_name, "Beta");
		click(code, R.id.code_pref_save);
		// The id is read before back() hands the result to Entry.
		long b = shadowOf(code).getResultIntent().getLongExtra("codeid", -1);
		back(entry, code);
		// Entry's spinner item ids are code ids, so the new code B is the selected item.
		assertEquals(b, ((Spinner) entry.findViewById(R.id.code_selected)).getSelectedItemId());
	}

	private ActivityController<Company> company(long id) {
		// A companyid of -1 opens an empty screen for a new company, with delete hidden.
		return Robolectric.buildActivity(Company.class, new Intent(app, Company.class).putExtra("companyid", id)).setup();
	}

	@Test
	public void companyIsStoredShownUpdatedAndDeleted() {
		Company company = company(-1).get();
		assertEquals(View.INVISIBLE, company.findViewById(R.id.company_delete).getVisibility());
		type(company, R.id.company_name, "Acme");
		type(company, R.id.company_email, "acme@example.com");
		click(company, R.id.company_save);
		// The new company is found through the list of names; column 0 is its id.
		Cursor all = db().fetchAllComapnyNames();
		assertTrue(all.moveToFirst());
		long id = all.getLong(0);
		company = company(id).get();
		assertEquals("Acme", text(company, R.id.company_name));
		assertEquals("acme@example.com", text(company, R.id.company_email));
		type(company, R.id.company_name, "Acme Ltd");
		click(company, R.id.company_save);
		Cursor stored = db().fetchCompany(id);
		assertEquals("Acme Ltd", stored.getString(stored.getColumnIndex("name")));
		// Only the name was changed; the email kept its stored value.
		assertEquals("acme@example.com", stored.getString(stored.getColumnIndex("email")));
		company = company(id).get();
		click(company, R.id.company_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(company.getString(R.string.company_delete_done), toast());
		assertEquals(0, db().fetchCompany(id).getCount());
	}

	@Test
	public void recreatedCodeAndCompanyKeepTheirFields() {
		long a = code("A", "Alpha", 40.0);
		ActivityController<Code> codeScreen = Robolectric.buildActivity(Code.class,
				new Intent(app, Code.class).putExtra("codeid", a)).setup();
		type(codeScreen.get(), R.id.pref_name, "Alpha work");
		// recreate() destroys and rebuilds the screen. The typed name survives while the short
		// name and rate come back as stored.
		Code code = codeScreen.recreate().get();
		assertEquals("A", text(code, R.id.pref_short));
		assertEquals("Alpha work", text(code, R.id.pref_name));
		assertEquals("40.0", text(code, R.id.code_pref_hourrate));
		ActivityController<Company> companyScreen = company(db().createCompany("Acme", "acme@example.com", 0));
		type(companyScreen.get(), R.id.company_name, "Acme Ltd");
		Company company = companyScreen.recreate().get();
		assertEquals("Acme Ltd", text(company, R.id.company_name));
		assertEquals("acme@example.com", text(company, R.id.company_email));
	}
}
