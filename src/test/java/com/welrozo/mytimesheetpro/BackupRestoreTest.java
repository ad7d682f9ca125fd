/*
 * Tests the backup and restore menu items against the real database file. Before each test, the
 * device path that the app copies is linked to the file Robolectric holds the database in, and
 * external storage is marked mounted. One test backs up, changes an entry, restores and checks
 * that the old hours return. The other checks the toasts for a missing backup file and for a
 * database path that is not a file, with the data left as it was.
 */
package com.welrozo.mytimesheetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class BackupRestoreTest extends AppTestSupport {
	private Path devicePath;

	/** The device's path of the database, which backup and restore copy, leads to its file here. */
	@Before
	public void linkDevicePath() throws Exception {
		// The resource names the database as an absolute device path, which this machine resolves
		// on its own file system.
		devicePath = Paths.get(app.getString(R.string.databasename));
		Files.createDirectories(devicePath.getParent());
		// Removes a link left over from an earlier run, since createSymbolicLink fails if the path
		// exists.
		Files.deleteIfExists(devicePath);
		// Points at the location Robolectric gives for the database named data, so copies read and
		// write the file the app uses.
		Files.createSymbolicLink(devicePath, app.getDatabasePath("data").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void unlinkDevicePath() throws Exception {
		Files.deleteIfExists(devicePath);
	}

	/**
	 * Both items ask first; the positive button confirms.
	 */
	private void confirm(int item) {
		menu(item);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void restoreBringsBackTheBackedUpData() {
		long a = code("A", "Alpha", null);
		long id = entry(a, "2026-12-17", 2, "");
		// The test's own connection is closed before the app opens the file and copies it.
		db().close();
		start(2026, 12, 17);
		confirm(R.id.backup);
		assertEquals(main.getString(R.string.backup_successful), toast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "timesheet/timesheet_backup.db").exists());
		start(2026, 12, 17);
		// Child 2 is the + button. Using the step the app starts with, 2.00 becomes 2.50, so the
		// stored data now differs from the backup.
		row(id).getChildAt(2).performClick();
		assertEquals("Total: 2.50 h", total(R.id.textview0));
		confirm(R.id.restore);
		assertEquals(main.getString(R.string.restore_successful), toast());
		// After a restore the main screen finishes, so it is started again to read the restored
		// file: 2.00 h.
		assertTrue(main.isFinishing());
		start(2026, 12, 17);
		assertEquals("Total: 2.00 h", total(R.id.textview0));
	}

	@Test
	public void restoreWithoutABackupFileOrAWritableDatabaseKeepsTheDatabase() throws Exception {
		long id = entry(code("A", "Alpha", null), "2026-12-17", 2, "");
		start(2026, 12, 17);
		// No backup file exists on the card yet, so the restore stops with the card message.
		confirm(R.id.restore);
		assertEquals(main.getString(R.string.restore_failed_sdcard), toast());
		row(id).getChildAt(2).performClick();
		assertEquals("Total: 2.50 h", total(R.id.textview0));
		// The stored row still holds the 2.5 hours set by +, so the restore copied nothing.
		assertEquals(2.5, stored(id).getDouble(3), 0);
		File backup = new File(Environment.getExternalStorageDirectory(), "timesheet/timesheet_backup.db");
		backup.getParentFile().mkdirs();
		backup.createNewFile();
		// With a directory at the database path, the copy cannot write the file and the database
		// message is shown.
		Files.delete(devicePath);
		Files.createDirectory(devicePath);
		confirm(R.id.restore);
		assertEquals(main.getString(R.string.restore_failed_db), toast());
		row(id).getChildAt(2).performClick();
		// 2.50 plus one more step is 3.00, so the open database still works after the failed
		// restore.
		assertEquals("Total: 3.00 h", total(R.id.textview0));
	}
}
