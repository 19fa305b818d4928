/*
 * Opens each secondary screen, either from the main screen or by building it directly, and checks
 * the lines it sends through the App helper's gateway and how its views follow the replies.
 * Replies come on other threads, so most checks poll with until. Before a check that something did
 * not happen, the test waits with App.settle. The alarm tests trip a sensor on an armed gateway
 * and use warning to find an alert dialog owned by a given activity. The last check is that every
 * receiver registered for NetService's actions carries RECEIVER_NOT_EXPORTED.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.webkit.WebView;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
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

	<T> T open(int button) throws Exception {
		app.main.findViewById(button).performClick();
		@SuppressWarnings("unchecked")
		T screen = (T) app.next(app.main);
		return screen;
	}

	String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Shorter name for App.waitFor, used with lambdas throughout.
	 */
	static void until(Callable<Boolean> condition) throws Exception {
		App.waitFor(condition);
	}

	@Test
	public void sceneTapSendsTheSceneAndToastsOk() throws Exception {
		loggedIn(App.seedDatabase());
		SceneActivity scenes = open(R.id.scene_btn01);
		ListView list = (ListView) scenes.findViewById(R.id.scenelist_view);
		// The seeded database holds three scenes; list position 1 sends scene 2, which the gateway
		// records as its last scene.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("*JOYRILL*SCENE*2**CRC#", app.received("*JOYRILL*SCENE"));
		LoginTest.toast(R.string.msg_scene_succeed);
		assertEquals(2, app.gateway.lastScene);
	}

	@Test
	public void timerButtonSwitchesTheTimerAndCheckSetsEveryButton() throws Exception {
		// the gateway does not know timer 3: switching it answers ERROR2
		File db = App.seedDatabase("delete from Timers where ID = 3");
		loggedIn(db);
		final TimesActivity times = open(R.id.timing_but01);
		final Button second = times.timesButtonsList.get(1).buttonTime;
		// The first check must mark timer 1 on and timer 2 off; clicking the second button must
		// turn gateway timer 2 to 1 and relabel the button on.
		until(() -> text(times.timesButtonsList.get(0).buttonTime).equals(times.getString(R.string.times_on)));
		assertEquals(times.getString(R.string.times_off), text(second));
		second.performClick();
		until(() -> app.gateway.timers.get(2) == 1);
		until(() -> text(second).equals(times.getString(R.string.times_on)));
		// The third timer is deleted locally, so its button gives the times_notdata toast.
		times.timesButtonsList.get(2).buttonTime.performClick();
		LoginTest.toast(R.string.times_notdata);

		// once closed, the screen no longer asks for the timers on an OK reply
		times.findViewById(R.id.butTimesReturn).performClick();
		App.settle(100);
		// The index of the last CHECK line is kept; a device command then makes the gateway send
		// an OK reply, and a closed screen that still reacted would append a newer CHECK and move
		// lastIndexOf.
		int checks = app.gateway.received.lastIndexOf("*JOYRILL*TIMER*CHECK*CRC#");
		app.main.findViewById(MainScreenTest.id(1, 1, 1)).performClick();
		app.received("*JOYRILL*STATE");
		App.settle(300);
		assertEquals(checks, app.gateway.received.lastIndexOf("*JOYRILL*TIMER*CHECK*CRC#"));
	}

	@Test
	public void musicListPlayAndControlsReachTheGateway() throws Exception {
		loggedIn(App.seedDatabase());
		MusicActivity music = open(R.id.music_btn01);
		final ListView list = (ListView) music.findViewById(R.id.mp3_list);
		// The list's adapter is only set once the song list reply has come, so the test waits for
		// it before counting.
		until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bravo.mp3", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		until(() -> "Bravo.mp3".equals(app.gateway.song) && app.gateway.playing);
		music.findViewById(R.id.img_stop).performClick();
		until(() -> !app.gateway.playing);
		// Next and last move from the current song: from Bravo next is Charlie, and last from
		// Charlie returns to Bravo.
		music.findViewById(R.id.img_othernext).performClick();
		until(() -> "Charlie.mp3".equals(app.gateway.song));
		music.findViewById(R.id.img_otherlast).performClick();
		until(() -> "Bravo.mp3".equals(app.gateway.song));

		// The first img_volume click comes before the slide; the gateway must then hold volume 30
		// and not be muted, and after a second img_volume click, but_of must mute it.
		music.findViewById(R.id.img_volume).performClick();
		MainScreenTest.slide(music.seekBar_music, 30);
		until(() -> app.gateway.volume == 30 && !app.gateway.muted);
		music.findViewById(R.id.img_volume).performClick();
		music.but_of.performClick();
		until(() -> app.gateway.muted);

		// a later list reply shows its own songs
		music.sendBroadcast(new Intent(NetService.tag_activity).putExtra("cmdid", 10).putExtra("netstate", 3)
				.putExtra("cmdbackstr", "*JOYRILL*MP3*\nDelta.mp3"));
		until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		app.received("*JOYRILL*MP3*PLAY*Delta.mp3");

		// two shakes pause; one shake, of several readings, plays on once
		SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 20, 0, 0 }).build();
		final int pauses = app.count("*JOYRILL*MP3*PAUSE");
		music.onSensorChanged(shake);
		Thread.sleep(300);
		music.onSensorChanged(shake);
		until(() -> app.count("*JOYRILL*MP3*PAUSE") == pauses + 1);
		App.settle(500);
		for (int i = 0; i < 3; i++) {
			music.onSensorChanged(shake);
		}
		App.settle(800);
		// A burst of three readings counts as a single shake, so the total is pauses + 2 and not
		// pauses + 4.
		assertEquals(pauses + 2, app.count("*JOYRILL*MP3*PAUSE"));
	}

	@Test
	public void securityArmsNowOrLaterDisarmsAndShowsTheState() throws Exception {
		loggedIn(App.seedDatabase());
		final SecurityActivity security = open(R.id.security_btn01);
		final Button button = (Button) security.findViewById(R.id.buttonSecuritylayout);
		// Opening the screen sends a CHECK first; each click then flips the gateway's armed flag,
		// and the button label follows.
		app.received("*SELRELIO*SECURITY*CHECK");
		button.performClick();
		until(() -> app.gateway.armed);
		assertEquals(security.getString(R.string.security_Deployment), text(button));
		button.performClick();
		until(() -> !app.gateway.armed);
		assertEquals(security.getString(R.string.security_Disarm), text(button));

		// Choosing the delay option and gallery items 2 and 1; the settle lets the seconds gallery
		// redraw so its unselected item 0 shows gray.
		security.findViewById(R.id.security_delay1_rbtn).performClick();
		((Gallery) security.findViewById(R.id.securityGalleryMM)).setSelection(2);
		Gallery seconds = (Gallery) security.findViewById(R.id.securityGallerySeconds);
		seconds.setSelection(1);
		App.settle(100);
		assertEquals(Color.GRAY, ((TextView) seconds.getAdapter().getView(0, null, seconds)
				.findViewById(R.id.securitText)).getCurrentTextColor());
		button.performClick();
		// With a delay, the ALARM line carries the gallery choices as 0:2:1, and the gateway is
		// not armed when the click returns.
		assertEquals("*SELRELIO*SECURITY*ALARM*1*0:2:1*52587#", app.received("*SELRELIO*SECURITY*ALARM*1"));
		assertFalse(app.gateway.armed);
		security.findViewById(R.id.butSecurityReturn).performClick();
		App.settle(100);

		// opening the screen asks the state, and the reply sets the button
		app.gateway.armed = true;
		final SecurityActivity again = open(R.id.security_btn01);
		until(() -> text((Button) again.findViewById(R.id.buttonSecuritylayout)).equals(again.getString(R.string.security_Deployment)));
	}

	@Test
	public void infraredScreenListsItsCommandsAndSendsOne() throws Exception {
		loggedIn(App.seedDatabase());
		// This click fills the static InstructionUtil fields that the opened screen reads for its
		// title and command table.
		app.main.findViewById(MainScreenTest.id(6, 5, 1)).performClick();
		InstructionActivity ir = (InstructionActivity) app.next(app.main);
		assertEquals("Air conditioner", text((TextView) ir.findViewById(R.id.instructionlayot_text)));
		TableLayout table = (TableLayout) ir.findViewById(R.id.tableLayout_instruction);
		// The table has two rows; Cool sits in the first row's second cell and sends slot 2 as its
		// command.
		Button cool = (Button) ((LinearLayout) ((TableRow) table.getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertEquals("Cool", text(cool));
		assertEquals(2, table.getChildCount());
		cool.performClick();
		assertEquals("*SELRELIO*COMMAND*6*5*2*CRC#", app.received("*SELRELIO*COMMAND"));
		LoginTest.toast(R.string.sendsuccess);
	}

	@Test
	public void cameraLoadsTheCameraPageAndSwipesPanIt() throws Exception {
		app = App.start();
		WebActivity web = (WebActivity) app.build(WebActivity.class, null);
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:8081/", shadowOf(view).getLastLoadedUrl());
		// A swipe leftward from x 300 to 100 at fixed y, spread over 40 ms, must give the gateway
		// a right camera command.
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		until(() -> app.gateway.cameraCommands.contains("right"));
		// a page that has loaded is not loaded again
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1:8081/next");
		assertEquals("http://127.0.0.1:8081/", shadowOf(view).getLastLoadedUrl());
		// a password that no address can carry leaves the swipes without a request, and no crash
		Dbclass db = new Dbclass();
		db.openDatabase();
		db.updateConfigureParameters("Cam1userpasswd", "two words");
		db.closeDatabase();
		WebActivity other = app.build(WebActivity.class, null);
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 300, 200, 0));
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 200, 200, 0));
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		App.settle(300);
		// After these swipes the test requires App.uncaught to be empty.
		assertTrue(App.uncaught.isEmpty());
		// the main screen's web monitor opens the same address
		app.main.findViewById(R.id.web_monitor_btn01).performClick();
		assertEquals("http://127.0.0.1:8081/", shadowOf(app.main).getNextStartedActivity().getDataString());
	}

	@Test
	public void alarmWarnsOnTheScreenInFrontAndOpensTheCamera() throws Exception {
		loggedIn(App.seedDatabase());
		// SceneActivity is the screen in front when the sensor trips; the dialog's positive button
		// must carry the securityonweb label and start WebActivity.
		SceneActivity scenes = open(R.id.scene_btn01);
		app.gateway.armed = true;
		app.gateway.trip("Front door");
		until(() -> warning(scenes) != null);
		AlertDialog dialog = warning(scenes);
		assertEquals(scenes.getString(R.string.securityonweb), text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle(0);
		assertEquals(WebActivity.class.getName(), shadowOf(scenes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmWarnsOnEveryScreenWhoseReceiverOnlyThisAppReaches() throws Exception {
		loggedIn(App.seedDatabase());
		app.gateway.armed = true;
		app.gateway.trip("Hall window");
		until(() -> warning(app.main) != null);
		// Sets the static InstructionUtil fields that InstructionActivity needs when it is built
		// in the loop below.
		app.main.findViewById(MainScreenTest.id(6, 5, 1)).performClick();
		Class<?>[] screens = { InstructionActivity.class, MusicActivity.class, SecurityActivity.class,
				TimesActivity.class, AboutActivity.class, WebActivity.class, ToConfigureActivity.class,
				ToConfigure_0_Activity.class, ToConfigure_1_Activity.class, ToConfigure_2_Activity.class,
				ToConfigure_3_Activity.class, ToConfigure_4_Activity.class, ToConfigure_7_Activity.class,
				ToConfigure_8_Activity.class };
		for (Class<?> cls : screens) {
			// Screens are built one after another, and the earlier ones are not closed; each new
			// one must show its own warning when the sensor trips again.
			final Activity screen = app.build(cls.asSubclass(Activity.class), null);
			// the replies to what the screen asks at its start come first
			App.settle(200);
			app.gateway.trip("Front door");
			until(() -> warning(screen) != null);
		}
		// Every receiver listening for either NetService action must have been registered not
		// exported; its toString becomes the failure message.
		for (ShadowApplication.Wrapper w : shadowOf(app.main.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(NetService.tag_activity) || w.intentFilter.hasAction(NetService.tag_service)) {
				assertTrue(w.broadcastReceiver.toString(), (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
	}

	/** The alert dialog that owner shows, if any. */
	static AlertDialog warning(android.app.Activity owner) {
		// For each shown dialog, unwraps ContextWrapper base contexts until owner or a non-wrapper
		// is reached, and returns the first showing dialog whose chain reaches owner, or null if
		// none does; the cast fails if that dialog is not an AlertDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			android.content.Context c = d.getContext();
			while (c instanceof android.content.ContextWrapper && c != owner) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (c == owner && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
