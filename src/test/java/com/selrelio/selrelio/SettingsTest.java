/*
 * Tests the about screen and the configuration screens: the database version check and download,
 * server settings kept in SharedPreferences, and the time, network, user id and restart screens
 * that talk to the gateway. Screens are either opened from the main screen and fetched with
 * app.next, or built directly with app.build. Gateway replies are awaited with App.waitFor, and
 * their toasts are checked with LoginTest.toast. The tests that expect no request wait with
 * App.settle and then compare app.count of the gateway's lines.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelio.l.Commdata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by every test before teardown dereferences it.
	 */
	App app;

	@After
	public void stop() throws Exception {
		app.stop();
	}

	void loggedIn(File db) throws Exception {
		app = App.loggedIn(db, "admin");
	}

	static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	static void set(android.app.Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Confirms the most recent alert dialog, then calls App.settle(0) before the caller asserts.
	 */
	static void yes() throws Exception {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle(0);
	}

	AboutActivity about() throws Exception {
		app.main.findViewById(R.id.update_btn01).performClick();
		return (AboutActivity) app.next(app.main);
	}

	@Test
	public void aboutShowsTheVersionAndDials() throws Exception {
		app = App.start();
		AboutActivity about = about();
		// The shown data version is the seeded DataVersion parameter.
		assertEquals("20261201", text(about.findViewById(R.id.app_dbv_txt)));
		about.findViewById(R.id.textaboutPhone).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		about.findViewById(R.id.textaboutWeb).performClick();
		// The web link starts an intent without a component, that is, an implicit intent rather
		// than one of this app's screens.
		assertNull(shadowOf(about).getNextStartedActivity().getComponent());
		about.findViewById(R.id.butIntentToconfigure).performClick();
		assertEquals(ToConfigure_0_Activity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerDatabaseIsDownloadedAndShown() throws Exception {
		// The seeded file gets a higher DataVersion and a renamed area 2, so a finished download
		// must change both the stored version and the gallery text.
		File db = App.seedDatabase("update Parameters set ParaValue = '20261224' where ParaName = 'DataVersion'",
				"update area set AreaName = 'Kitchen' where AreaID = 2");
		loggedIn(db);
		app.main.findViewById(R.id.update_btn01).performClick();
		// Peeked before app.next so the same intent can later be handed to receiveResult.
		Intent intent = shadowOf(app.main).peekNextStartedActivity();
		final AboutActivity about = (AboutActivity) app.next(app.main);
		// a download that fails leaves the database as it was, and the screen open
		File local = new File(Commdata.dbpath + Commdata.dbname);
		long length = local.length();
		File served = app.gateway.ftpFile;
		// With the served file moved away the download fails; the test expects the new-data toast,
		// the screen still open and the local file's length unchanged.
		File away = new File(served + ".away");
		served.renameTo(away);
		about.findViewById(R.id.about_db_check).performClick();
		App.waitFor(() -> ScreensTest.warning(about) != null);
		ScreensTest.warning(about).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginTest.toast(R.string.app_newdata);
		assertFalse(about.isFinishing());
		assertEquals(length, local.length());

		// With the file back, confirming finishes AboutActivity, and its result code is passed to
		// the main screen, which must then show the new version and area name.
		away.renameTo(served);
		about.findViewById(R.id.about_db_check).performClick();
		App.waitFor(() -> ScreensTest.warning(about) != null);
		ScreensTest.warning(about).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> about.isFinishing());
		shadowOf(app.main).receiveResult(intent, shadowOf(about).getResultCode(), null);
		assertEquals(20261224L, Commdata.DBVersion);
		Gallery gallery = (Gallery) app.main.findViewById(R.id.mainGallery);
		assertEquals("Kitchen", text(gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.buttonAreaGallery)));
	}

	@Test
	public void sameDatabaseVersionToasts() throws Exception {
		loggedIn(App.seedDatabase());
		AboutActivity about = about();
		about.findViewById(R.id.about_db_check).performClick();
		// An equal version gives only a toast, and no dialog is shown.
		LoginTest.toast(R.string.msg_updatedb_exist);
		assertNull(ScreensTest.warning(about));
	}

	@Test
	public void serverSettingsAreCheckedAndSaved() throws Exception {
		app = App.start();
		ToConfigure_0_Activity server = app.build(ToConfigure_0_Activity.class, null);
		SharedPreferences sp = server.getSharedPreferences("data", Context.MODE_PRIVATE);
		set(server, R.id.etToconfigure_01, "127.0.0.2");
		set(server, R.id.etToconfigure_02, "9000");
		set(server, R.id.etToconfigure_03, "home.example");
		set(server, R.id.etToconfigure_04, "9001");
		// Valid entries save, with app_set_ok, and the port is stored as an int under
		// private_host_port.
		server.findViewById(R.id.butToconfigure_01).performClick();
		assertEquals(server.getString(R.string.app_set_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(9000, sp.getInt("private_host_port", 0));

		// Each row holds an address, a port and a toast string's name: an empty address, an
		// out-of-range octet and port 65535 are each refused, and the saved address and port stay
		// unchanged.
		String[][] bad = { { "", "9002", "toconfigure_qzysjmyt" }, { "300.0.0.1", "9002", "toconfigure_txgsbzq" },
				{ "127.0.0.3", "65535", "toconfigure_txgsbzq" } };
		for (String[] b : bad) {
			set(server, R.id.etToconfigure_01, b[0]);
			set(server, R.id.etToconfigure_02, b[1]);
			server.findViewById(R.id.butToconfigure_01).performClick();
			// Resolving the name at run time lets the table hold plain strings instead of R ids.
			int id = server.getResources().getIdentifier(b[2], "string", server.getPackageName());
			assertEquals(server.getString(id), ShadowToast.getTextOfLatestToast());
			assertEquals("127.0.0.2", sp.getString("private_host_adds", ""));
			assertEquals(9000, sp.getInt("private_host_port", 0));
		}

		((CheckBox) server.findViewById(R.id.checkBoxLoginAutomatic)).performClick();
		assertTrue(sp.getBoolean("logon_Automatic", false));
		server.finish();
		App.settle(0);
		// A fresh screen must read the saved values back into its fields, including the fourth one
		// and the checkbox.
		ToConfigure_0_Activity again = app.build(ToConfigure_0_Activity.class, null);
		assertEquals("127.0.0.2", text(again.findViewById(R.id.etToconfigure_01)));
		assertEquals("9001", text(again.findViewById(R.id.etToconfigure_04)));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxLoginAutomatic)).isChecked());
	}

	@Test
	public void settingsListOpensEachScreenAndWarnsOfAlarms() throws Exception {
		loggedIn(App.seedDatabase());
		// The settings list's first five positions must open these screens in order, and the list
		// must also show an alarm warning.
		shadowOf(app.main).clickMenuItem(R.string.settoconfigure);
		ToConfigureActivity list = (ToConfigureActivity) app.next(app.main);
		ListView items = (ListView) list.findViewById(R.id.listViewlistViewDeploy);
		Class<?>[] screens = { ToConfigure_1_Activity.class, ToConfigure_2_Activity.class, ToConfigure_3_Activity.class,
				ToConfigure_4_Activity.class, ToConfigure_8_Activity.class };
		for (int i = 0; i < screens.length; i++) {
			items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		app.gateway.armed = true;
		app.gateway.trip("Hall window");
		App.waitFor(() -> ScreensTest.warning(list) != null);
	}

	@Test
	public void hostTimeGetSetAndChecks() throws Exception {
		loggedIn(App.seedDatabase());
		final ToConfigure_1_Activity time = app.build(ToConfigure_1_Activity.class, null);
		// Get fills the date as year/month/day without zero padding and the time as hour:minute.
		time.findViewById(R.id.butToconfigure_11).performClick();
		LocalDate today = LocalDate.now();
		final String date = today.getYear() + "/" + today.getMonthValue() + "/" + today.getDayOfMonth();
		App.waitFor(() -> text(time.findViewById(R.id.etToconfigure_11)).equals(date));
		assertTrue(text(time.findViewById(R.id.etToconfigure_12)).matches("\\d+:\\d+"));

		set(time, R.id.etToconfigure_11, "2030/1/2");
		set(time, R.id.etToconfigure_12, "3:4");
		time.findViewById(R.id.butToconfigure_12).performClick();
		// Year/month/day and hour:minute are reordered in the line as
		// month/day/year:hour/minute/00, so 3:4 gives 3/4/00.
		assertEquals("*JOYRILL*CONFIG*TIME*SET*1/2/2030:3/4/00*CRC#", app.received("*JOYRILL*CONFIG*TIME*SET"));
		LoginTest.toast(R.string.app_set_ok);
		set(time, R.id.etToconfigure_11, "");
		time.findViewById(R.id.butToconfigure_11).performClick();
		App.waitFor(() -> text(time.findViewById(R.id.etToconfigure_11)).equals("2030/1/2"));
		assertEquals("3:4", text(time.findViewById(R.id.etToconfigure_12)));

		set(time, R.id.etToconfigure_11, "2030/13/2");
		time.findViewById(R.id.butToconfigure_12).performClick();
		LoginTest.toast(R.string.app_set_noformat);
		int sent = app.count("*JOYRILL*CONFIG*TIME*SET");
		set(time, R.id.etToconfigure_11, "2030-1-2");
		time.findViewById(R.id.butToconfigure_12).performClick();
		assertEquals(time.getString(R.string.toconfigure_txgsbzq), ShadowToast.getTextOfLatestToast());
		App.settle(200);
		assertEquals(sent, app.count("*JOYRILL*CONFIG*TIME*SET"));
	}

	@Test
	public void networkGetSetAndChecks() throws Exception {
		loggedIn(App.seedDatabase());
		final ToConfigure_2_Activity net = app.build(ToConfigure_2_Activity.class, null);
		net.findViewById(R.id.button22).performClick();
		// Get fills all four fields; set changes only the first, and the gateway must store the
		// four values joined by colons before the reboot toast.
		App.waitFor(() -> text(net.findViewById(R.id.editText24)).equals("8000"));
		assertEquals("192.168.1.66", text(net.findViewById(R.id.editText21)));
		assertEquals("255.255.255.0", text(net.findViewById(R.id.editText22)));
		assertEquals("192.168.1.1", text(net.findViewById(R.id.editText23)));
		set(net, R.id.editText21, "192.168.1.70");
		net.findViewById(R.id.button23).performClick();
		App.waitFor(() -> app.gateway.net.equals("192.168.1.70:255.255.255.0:192.168.1.1:8000"));
		LoginTest.toast(R.string.app_set_reboot);
		set(net, R.id.editText22, "255.255.255");
		net.findViewById(R.id.button23).performClick();
		App.settle(200);
		assertEquals(1, app.count("*JOYRILL*CONFIG*IP*SET"));
	}

	@Test
	public void userIdGetAndSet() throws Exception {
		loggedIn(App.seedDatabase());
		final ToConfigure_3_Activity user = app.build(ToConfigure_3_Activity.class, null);
		user.findViewById(R.id.button32).performClick();
		App.waitFor(() -> text(user.findViewById(R.id.editText31)).equals("1001"));
		set(user, R.id.editText31, "2002");
		user.findViewById(R.id.button33).performClick();
		App.waitFor(() -> app.gateway.userId.equals("2002"));
		LoginTest.toast(R.string.toconfigure_xgcg);
	}

	@Test
	public void rebootAndResetOnlyAfterYes() throws Exception {
		loggedIn(App.seedDatabase());
		// A different user id is set first so that a reset back to 1001 can be seen.
		app.gateway.userId = "2002";
		ToConfigure_4_Activity restart = app.build(ToConfigure_4_Activity.class, null);
		restart.findViewById(R.id.buttoconfigure41).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle(200);
		assertFalse(app.gateway.rebooted);
		restart.findViewById(R.id.buttoconfigure41).performClick();
		yes();
		App.waitFor(() -> app.gateway.rebooted);
		LoginTest.toast(R.string.app_set_reboot);
		restart.findViewById(R.id.buttoconfigure42).performClick();
		yes();
		App.waitFor(() -> app.gateway.userId.equals("1001"));
		LoginTest.toast(R.string.app_set_Initialization);
	}

	@Test
	public void closedSettingsScreensNoLongerAnswerReplies() throws Exception {
		loggedIn(App.seedDatabase());
		// Each screen is built and at once finished; a device command then brings an OK reply, and
		// no toast may appear, meaning no closed screen handled it.
		for (Class<? extends android.app.Activity> cls : java.util.Arrays.asList(ToConfigure_2_Activity.class,
				ToConfigure_3_Activity.class, ToConfigure_4_Activity.class)) {
			app.build(cls, null).finish();
			App.settle(0);
		}
		ShadowToast.reset();
		app.main.findViewById(MainScreenTest.id(1, 1, 1)).performClick();
		app.received("*JOYRILL*STATE");
		App.settle(300);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void dataVersionScreenShowsDataVersion() throws Exception {
		app = App.start();
		// Shows the same seeded DataVersion as the about screen.
		ToConfigure_7_Activity version = app.build(ToConfigure_7_Activity.class, null);
		assertEquals("20261201", text(version.findViewById(R.id.textView7toconfigure)));
	}
}
