package com.zaltatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.game.db.DownloadDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Test
	public void hostApplicationStartsAndTheModuleDatabaseOpens() {
		assertSame(RuntimeEnvironment.getApplication(), KGCommonApplication.getContext());
		SQLiteDatabase db = DownloadDbHelper.getInstance(KGCommonApplication.getContext()).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
				new String[] {"gamedownload", "zan"});
		assertEquals(2, c.getCount());
		c.close();
	}
}
