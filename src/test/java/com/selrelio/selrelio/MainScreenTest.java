/*
 * Drives the main screen under Robolectric against the App helper's gateway. The tests check that
 * taps and slides send the expected command lines, and that state replies update each device row's
 * icon, bar and level text. Each test sets app, either by logging in with a seeded database or by
 * a plain start, and the @After method stops it. Device controls are found by an id packed from
 * type, device and slot, and the menu tests check which activity, if any, is started next.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.InstructionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Set by every test; stop() dereferences it in teardown, so a test that leaves it null fails
	 * there.
	 */
	App app;

	@After
	public void stop() throws Exception {
		app.stop();
	}

	/**
	 * Builds a control's view id from the bytes 0, type, device and slot via SysUtil.byteToInt2;
	 * the (byte) casts keep only the low eight bits, so device 201 is passed as a negative byte,
	 * and devicesNumberedAbove127SendTheirOwnNumber shows the screen still uses this id.
	 */
	static int id(int type, int device, int slot) {
		return SysUtil.byteToInt2(new byte[] { 0, (byte) type, (byte) device, (byte) slot });
	}

	void loggedIn(String user) throws Exception {
		app = App.loggedIn(App.seedDatabase(), user);
	}

	/** Slides the bar to progress and lets go, as a finger would. */
	static void slide(SeekBar bar, int progress) {
		// setProgress alone does not reach the screen's release handling, so the registered
		// listener's onStopTrackingTouch is called directly, and the tests expect the command
		// after it.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	int image(View row) {
		// Reads back the resource id the row icon's drawable was made from, so state checks
		// compare against R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(R.id.dt_imgview)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pickingAnAreaShowsItsRowsAndAsksItsState() throws Exception {
		loggedIn("admin");
		// Logging in already sends a state request; the whole line is compared, not just the
		// prefix handed to received.
		assertEquals("*JOYRILL*STATE*2*1*CRC#", app.received("*JOYRILL*STATE"));
		Gallery gallery = (Gallery) app.main.findViewById(R.id.mainGallery);
		// Gallery position 1 is the second area: its row container must become cntpage's first
		// child, and a new state request for that area must follow.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		LinearLayout page = (LinearLayout) app.main.findViewById(R.id.cntpage);
		assertEquals(Commdata.areabeans.get(1).mll, page.getChildAt(0));
		assertEquals("*JOYRILL*STATE*2*2*CRC#", app.received("*JOYRILL*STATE*2*2"));
	}

	@Test
	public void buttonsAndBarsSendCommandsAndStateUpdatesRows() throws Exception {
		loggedIn("admin");
		// For these buttons the slot is sent as the last field, e.g. id(3, 3, 2) gives *3*3*2*.
		app.main.findViewById(id(1, 1, 1)).performClick();
		assertEquals("*SELRELIO*COMMAND*1*1*1*CRC#", app.received("*SELRELIO*COMMAND*1"));
		app.main.findViewById(id(3, 3, 2)).performClick();
		assertEquals("*SELRELIO*COMMAND*3*3*2*CRC#", app.received("*SELRELIO*COMMAND*3"));
		app.main.findViewById(id(4, 4, 1)).performClick();
		assertEquals("*SELRELIO*COMMAND*4*4*1*CRC#", app.received("*SELRELIO*COMMAND*4"));
		SeekBar bar = (SeekBar) app.main.findViewById(id(2, 2, 1));
		// A bar sends its progress as the last field, so sliding to 16 gives *2*2*16*.
		slide(bar, 16);
		assertEquals("*SELRELIO*COMMAND*2*2*16*CRC#", app.received("*SELRELIO*COMMAND*2"));
		slide(bar, 5);
		// The reply arrives on another thread, so the test polls until the gateway's device 2
		// holds 5 before reading any row.
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.gateway.devices.get(2) == 5;
			}
		});
		// each OK asks the area's state again, and the reply sets icons, bar and level
		final View light = Commdata.areabeans.get(0).devicebeans.get(0).Itemll;
		final View dimmer = Commdata.areabeans.get(0).devicebeans.get(1).Itemll;
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) dimmer.findViewById(R.id.dt2_txtview2)).getText().toString().equals("5");
			}
		});
		// After the commands above, the dimmer shows 5 on both bar and text, the light and socket
		// show on, and the curtain shows closed.
		assertEquals(5, ((SeekBar) dimmer.findViewById(id(2, 2, 1))).getProgress());
		assertEquals(R.drawable.lamplight_on, image(light));
		assertEquals(R.drawable.curtain_close, image(Commdata.areabeans.get(0).devicebeans.get(2).Itemll));
		assertEquals(R.drawable.socket_on, image(Commdata.areabeans.get(0).devicebeans.get(3).Itemll));

		Gallery gallery = (Gallery) app.main.findViewById(R.id.mainGallery);
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		// Unlike the first area's buttons, this one with slot 2 sends 0 as its last field.
		app.main.findViewById(id(7, 6, 2)).performClick();
		assertEquals("*SELRELIO*COMMAND*7*6*0*CRC#", app.received("*SELRELIO*COMMAND*7"));
		app.main.findViewById(id(9, 8, 3)).performClick();
		assertEquals("*SELRELIO*COMMAND*9*8*3*CRC#", app.received("*SELRELIO*COMMAND*9"));
		app.main.findViewById(id(10, 9, 1)).performClick();
		assertEquals("*SELRELIO*COMMAND*10*9*1*CRC#", app.received("*SELRELIO*COMMAND*10"));
		// Sliding to zero still sends a command, with value 0.
		slide((SeekBar) app.main.findViewById(id(8, 7, 1)), 0);
		assertEquals("*SELRELIO*COMMAND*8*7*0*CRC#", app.received("*SELRELIO*COMMAND*8"));
	}

	@Test
	public void devicesNumberedAbove127SendTheirOwnNumber() throws Exception {
		// Devices and Commands are both shifted by 200 so each moved device keeps its commands,
		// e.g. devices 1 and 2 become 201 and 202.
		File db = App.seedDatabase("update Devices set ID = ID + 200 where ID in (1, 2)",
				"update Commands set DeviceID = DeviceID + 200 where DeviceID in (1, 2)");
		App.install(db);
		app = App.loggedIn(db, "admin");
		// 201 does not fit a signed byte, yet the command must carry 201 and not a negative
		// number.
		app.main.findViewById(id(1, 201, 1)).performClick();
		assertEquals("*SELRELIO*COMMAND*1*201*1*CRC#", app.received("*SELRELIO*COMMAND*1"));
		slide((SeekBar) app.main.findViewById(id(2, 202, 1)), 16);
		assertEquals("*SELRELIO*COMMAND*2*202*16*CRC#", app.received("*SELRELIO*COMMAND*2"));
	}

	@Test
	public void socketThatIsOffShowsOff() throws Exception {
		loggedIn("admin");
		app.main.findViewById(id(4, 4, 1)).performClick();
		// Slot 1 turns the socket on and slot 2 off; each wait polls until the reply has redrawn
		// the icon.
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image(Commdata.areabeans.get(0).devicebeans.get(3).Itemll) == R.drawable.socket_on;
			}
		});
		app.main.findViewById(id(4, 4, 2)).performClick();
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image(Commdata.areabeans.get(0).devicebeans.get(3).Itemll) == R.drawable.socket_off;
			}
		});
	}

	@Test
	public void infraredButtonOpensItsCommands() throws Exception {
		// No login here; App.start alone is enough for the main screen's infrared button.
		app = App.start();
		app.main.findViewById(id(6, 5, 1)).performClick();
		Intent started = shadowOf(app.main).getNextStartedActivity();
		assertEquals(InstructionActivity.class.getName(), started.getComponent().getClassName());
		// The infrared device id and its five commands are left in static InstructionUtil fields
		// for the started screen.
		assertEquals(5, InstructionUtil.did);
		assertEquals(5, InstructionUtil.listCommandsBeans.size());
	}

	@Test
	public void chosenBackgroundIsSavedAndShownAgain() throws Exception {
		app = App.start();
		// The menu item opens a dialog holding a gallery; item 2 must become the main page
		// background at once.
		shadowOf(app.main).clickMenuItem(R.string.setimagebk);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Gallery gallery = (Gallery) dialog.findViewById(R.id.myGallery);
		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		assertEquals(R.drawable.a17, shadowOf(app.main.findViewById(R.id.main_page).getBackground()).getCreatedFromResId());
		// the next start reads the choice back from the database
		BackgroundUtil.backgroundString = null;
		SelrelioActivity again = app.build(SelrelioActivity.class, null);
		assertEquals(R.drawable.a17, shadowOf(again.findViewById(R.id.main_page).getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsAreForAdminsAndSignOutOpensLogin() throws Exception {
		// A guest gets a permission toast and no started screen from the settings item, while
		// sign-out still starts LoginActivity.
		loggedIn("guest");
		shadowOf(app.main).clickMenuItem(R.string.settoconfigure);
		assertEquals(app.main.getString(R.string.login_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app.main).getNextStartedActivity());
		shadowOf(app.main).clickMenuItem(R.string.signout);
		assertEquals(LoginActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
		// Stopped by hand so a second App can log in as admin; the @After method then stops that
		// one.
		app.stop();

		loggedIn("admin");
		shadowOf(app.main).clickMenuItem(R.string.settoconfigure);
		assertEquals(ToConfigureActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
	}
}
