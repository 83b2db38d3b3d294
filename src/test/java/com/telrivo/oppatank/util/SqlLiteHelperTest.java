package com.telrivo.oppatank.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slang word list: assets/slang.db copied into the app's databases on first use, opened and read. */
@RunWith(RobolectricTestRunner.class)
public class SqlLiteHelperTest {

	@Test
	public void theBundledWordListIsCopiedOpenedAndRead() {
		SqlLiteHelper db = new SqlLiteHelper(RuntimeEnvironment.getApplication());
		// createDatabase copies the bundled file before openDatabase opens it.
		db.createDatabase();
		db.openDatabase();
		assertEquals(5, db.getCount());
		Cursor c = db.getData();
		String words = "";
		while (c.moveToNext())
			words += c.getString(0) + " ";
		c.close();
		db.close();
		// The words appear in cursor order, each followed by a space.
		assertEquals("badword idiot stupid noob loser ", words);
	}
}
