/*
 * Runs the login screen against the local Gateway through the App helper, which starts the app,
 * fills in the form and runs the main looper. Each test keeps its App in one field, and the @After
 * stops it, so the sockets, threads and screens of one test are gone before the next. Replies
 * arrive on other threads, so the checks wait by polling with App.waitFor or App.settle instead of
 * asserting at once. The last test drives Cmdcn alone against a bare server socket.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.Commdata;
import com.selrelio.l.DBHelper;
import com.selrelio.stub.Gateway;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	App app;

	@After
	public void stop() throws Exception {
		if (app != null) {
			app.stop();
		}
	}

	/**
	 * Polls through App.waitFor, which runs the main looper and fails after fifteen seconds.
	 */
	static void finishes(final LoginActivity login) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/**
	 * Waits until the latest toast matches the string resource, since login answers arrive from
	 * network threads.
	 */
	static void toast(final int text) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Commdata.AppContext.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void adminAndLimitedUsersLogIn() throws Exception {
		app = App.start();
		finishes(app.login("admin", "admin"));
		assertTrue(SelrelioUtil.selrelioAdminUser);
		// The state request names the area shown first, whose ID in the bundled database is 1.
		assertEquals("*JOYRILL*STATE*2*1*CRC#", app.received("*JOYRILL*STATE"));
		// Stopped before the second start, because App keeps its running screens in a static list
		// and start resets the static settings.
		app.stop();

		// a password that the user chose not to remember is kept nowhere
		app = App.start();
		LoginActivity login = app.form("guest", "guest");
		((CheckBox) login.findViewById(R.id.checkBoxRememberPws)).setChecked(false);
		login.findViewById(R.id.login_btn).performClick();
		finishes(login);
		assertFalse(SelrelioUtil.selrelioAdminUser);
		// With remembering unchecked, the password is left empty both in the shared preferences
		// and in the DBHelper user row.
		assertEquals("", login.getSharedPreferences("data", Context.MODE_PRIVATE).getString("login_pws", null));
		assertEquals("", new DBHelper(login).queryUserPwsis("guest").getPws());
	}

	@Test
	public void wrongPasswordToastsAndEnablesTheForm() throws Exception {
		app = App.start();
		LoginActivity login = app.login("admin", "nope");
		toast(R.string.msg_login_err);
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
	}

	@Test
	public void badPortToastsAndSendsNothing() throws Exception {
		app = App.start();
		LoginActivity login = app.form("admin", "admin");
		((EditText) login.findViewById(R.id.server_port)).setText("65535");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.login_port_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.server_port)).setText("eighty");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.login_port_error), ShadowToast.getTextOfLatestToast());
		// Half a second of looper runs gives any stray connection time to show up; nothing may
		// reach the gateway.
		App.settle(500);
		assertTrue(app.gateway.received.isEmpty());
		assertFalse(Commdata.netconned_flag);
	}

	@Test
	public void localAccountNeedsNoGateway() throws Exception {
		app = App.start();
		// This account finishes the login at once, without waiting on the network, and clears
		// socketSingle.
		LoginActivity login = app.login("superman", "superwoman");
		assertTrue(login.isFinishing());
		assertFalse(SocketConnectUtil.socketSingle);
		App.settle(300);
		assertTrue(app.gateway.received.isEmpty());
		// it has no camera to watch
		app.main.findViewById(R.id.web_monitor_btn01).performClick();
		assertNull(shadowOf(app.main).getNextStartedActivity());
	}

	/**
	 * Builds the row through the adapter, as the list would, so its buttons can be clicked.
	 */
	View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void savedAddressesAndUsers() throws Exception {
		// an address book that an older version of the app left
		Context context = RuntimeEnvironment.getApplication();
		// Deletes the DBHelper database and recreates it empty at version 2, so DBHelper next
		// opens it from that older version.
		new DBHelper(context).cleanup();
		SQLiteDatabase old = context.openOrCreateDatabase(DBHelper.DB_NAME, 0, null);
		old.setVersion(2);
		old.close();
		app = App.start();
		finishes(app.login("admin", "admin"));
		// Signing out from the menu opens a new login screen, which app.next builds.
		shadowOf(app.main).clickMenuItem(R.string.signout);
		LoginActivity login = (LoginActivity) app.next(app.main);

		// addresses: the seeded LAN address and the one just used
		login.findViewById(R.id.but_PullDown).performClick();
		ListView ips = (ListView) login.popupWindow01.getContentView();
		assertEquals(2, ips.getAdapter().getCount());
		View first = item(ips, 0);
		first.findViewById(R.id.textIP).performClick();
		assertEquals("192.168.1.66", ((EditText) login.findViewById(R.id.server_addrs)).getText().toString());
		login.findViewById(R.id.but_PullDown).performClick();
		// Deleting the first row leaves only the address just used for login.
		item((ListView) login.popupWindow01.getContentView(), 0).findViewById(R.id.butdelete).performClick();
		assertEquals(1, login.dbHelper.queryAllLanIP().size());
		assertEquals("127.0.0.1", login.dbHelper.queryAllLanIP().get(0));

		// user names: picking one with a remembered password fills it in
		((EditText) login.findViewById(R.id.login_pws)).setText("");
		login.findViewById(R.id.but_username).performClick();
		ListView users = (ListView) login.popupWindow02.getContentView();
		// The row is found by admin's place in the saved list, not by assuming an order.
		int admin = login.dbHelper.queryAllUserName().indexOf("admin");
		View row = item(users, admin);
		assertEquals("admin", ((TextView) row.findViewById(R.id.textIP)).getText().toString());
		row.findViewById(R.id.textIP).performClick();
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_pws)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.checkBoxRememberPws)).isChecked());

		// deleting every user leaves an empty list, which toasts
		while (!login.dbHelper.queryAllUserName().isEmpty()) {
			login.findViewById(R.id.but_username).performClick();
			item((ListView) login.popupWindow02.getContentView(), 0).findViewById(R.id.butdelete).performClick();
		}
		if (login.popupWindow02.isShowing()) {
			login.findViewById(R.id.but_username).performClick();
		}
		ShadowToast.reset();
		login.findViewById(R.id.but_username).performClick();
		assertEquals(login.getString(R.string.login_norecords), ShadowToast.getTextOfLatestToast());

		// the internet addresses, emptied by the upgrade, take new ones
		assertTrue(login.dbHelper.insertIntentIP("home.example"));
		assertEquals(Arrays.asList("home.example"), login.dbHelper.queryAllIntentIP());
	}

	@Test
	public void settingsAreRememberedAcrossARestart() throws Exception {
		app = App.start();
		LoginActivity login = app.login("admin", "admin");
		((CheckBox) login.findViewById(R.id.checkBoxAutomaticlogon)).setChecked(false);
		finishes(login);
		int port = app.port;
		app.stop();
		// a new process starts with the defaults in its static fields
		Commdata.private_host_port = 8000;
		Commdata.private_host_addrs = "192.168.1.66";
		Commdata.username = null;
		app = App.start();
		login = (LoginActivity) app.next(app.main);
		assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.server_addrs)).getText().toString());
		assertEquals("" + port, ((EditText) login.findViewById(R.id.server_port)).getText().toString());
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void leavingStopsTheServiceAndClosesTheApp() throws Exception {
		app = App.start();
		// The login intent is peeked before app.next consumes it, so it can later carry the login
		// result back to the main screen.
		Intent intent = shadowOf(app.main).peekNextStartedActivity();
		LoginActivity login = (LoginActivity) app.next(app.main);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the exit must finish login and stop NetService; feeding login's result code
		// to the main screen must then finish it as well.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle(0);
		assertTrue(login.isFinishing());
		assertEquals(NetService.class.getName(), shadowOf(app.main.getApplication()).getNextStoppedService().getComponent().getClassName());
		shadowOf(app.main).receiveResult(intent, shadowOf(login).getResultCode(), null);
		assertTrue(app.main.isFinishing());
	}

	@Test
	public void heartbeatReconnectsWhenTheGatewayComesBack() throws Exception {
		app = App.start();
		LoginActivity login = app.login("admin", "admin");
		finishes(login);
		// asking for the state of the connection that stands leaves it usable for the next login
		login.checkconn();
		App.settle(100);
		shadowOf(app.main).clickMenuItem(R.string.signout);
		finishes(app.login("admin", "admin"));

		// a gateway that hangs is left for a new connection, on which the next login goes
		shadowOf(app.main).clickMenuItem(R.string.signout);
		login = app.form("admin", "admin");
		// While the gateway stays silent, the app toasts a reconnect; once it replies again, the
		// login goes through on the new connection.
		app.gateway.silent = true;
		toast(R.string.login_reconnect);
		app.gateway.silent = false;
		login.findViewById(R.id.login_btn).performClick();
		finishes(login);

		ShadowToast.reset();
		// After the gateway stops, the app toasts a reconnect. A new gateway on the same port must
		// receive the connect line without any login, and a click on a main-screen device control
		// must then set device 1 to 1.
		app.gateway.stop();
		toast(R.string.login_reconnect);
		app.gateway = new Gateway(App.seedDatabase(), new java.io.File("stubs/music"));
		app.gateway.start(app.port, 21);
		app.received("*SELRELIO*CONNECT#");
		app.main.findViewById(MainScreenTest.id(1, 1, 1)).performClick();
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.gateway.devices.get(1) == 1;
			}
		});
	}

	@Test
	public void closedConnectionSendsNothing() throws Exception {
		// A bare server socket is enough for Cmdcn to connect, and the callback records each state
		// it reports.
		try (ServerSocket gateway = new ServerSocket(0)) {
			final List<Integer> states = new ArrayList<Integer>();
			Cmdcn cmdcn = new Cmdcn();
			cmdcn.setcallback(new Cmdcn.connback() {
				public void connectstate(int state) {
					states.add(state);
				}
			});
			Cmdcn.hostaddrs = "127.0.0.1";
			Cmdcn.hostport = gateway.getLocalPort();
			cmdcn.connect();
			cmdcn.disconnect();
			assertFalse(cmdcn.isconnect());
			cmdcn.sendcmd("*SELRELIO*CONNECT#");
			// Exactly 1 and then -2: disconnect reports nothing, and the send after it reports -2.
			assertEquals(Arrays.asList(1, -2), states);
		}
	}
}
