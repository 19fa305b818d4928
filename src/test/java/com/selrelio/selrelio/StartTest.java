/*
 * Checks what starting the app leaves behind: the areas and database version in Commdata, the main
 * page's layout, device captions, and the login activity that opens next. Each test keeps the
 * running app in app so that stop() can end it after the test, whether the test passed or failed.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelio.l.Commdata;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	App app;

	@After
	public void stop() throws Exception {
		app.stop();
	}

	@Test
	public void startBuildsPagesStartsServiceAndOpensLogin() throws Exception {
		app = App.start();
		assertEquals(2, Commdata.areabeans.size());
		assertEquals(20261201L, Commdata.DBVersion);
		LinearLayout page = (LinearLayout) app.main.findViewById(R.id.cntpage);
		// The first area's layout must be the first child of the cntpage container.
		assertEquals(Commdata.areabeans.get(0).mll, page.getChildAt(0));
		TextView name = (TextView) Commdata.areabeans.get(0).devicebeans.get(0).Itemll.findViewById(R.id.dt_txtview);
		assertEquals("Ceiling light", name.getText().toString());
		// assertTrue catches only null; if an activity of another type opens, the cast fails
		// first.
		LoginActivity login = (LoginActivity) app.next(app.main);
		assertTrue(login != null);
	}

	@Test
	public void startReadsCameraRowsBeforeTheVersionAndAMissingCaption() throws Exception {
		// The seeded copy deletes DataVersion and inserts it again with the same value, and
		// removes the Socket_off row from CommandCfg. Start must still read the version, the
		// camera address and port, and both areas.
		File db = App.seedDatabase("delete from Parameters where ParaName = 'DataVersion'",
				"insert into Parameters values ('DataVersion', '20261201')",
				"delete from CommandCfg where CommandTypeName = 'Socket_off'");
		App.install(db);
		app = App.start(db);
		assertEquals(20261201L, Commdata.DBVersion);
		assertEquals("127.0.0.1", Commdata.Cam1ip);
		assertEquals(8081, Commdata.Camip1port);
		assertEquals(2, Commdata.areabeans.size());
		// With its CommandCfg row gone, the command's label is expected to show the command type
		// name itself.
		TextView off = (TextView) Commdata.areabeans.get(1).mll.findViewById(MainScreenTest.id(10, 9, 2));
		assertEquals("Socket_off", off.getText().toString());
	}
}
