package com.selrelio.selrelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.Commdata;
import com.selrelio.stub.Gateway;
import com.selrelio.tool.MusicUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.TimersUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the app as Android would, with the gateway stand-in running, and does the host's part:
 * it builds the activities and the service that the app starts. The app keeps its settings in
 * static fields, which live on from one test to the next in the same process: start() sets them
 * back to what a new process has.
 */
class App {
	Gateway gateway;
	int port;
	SelrelioActivity main;
	NetService service;
	/** Activities built and not yet destroyed. */
	static final List<ActivityController<?>> running = new CopyOnWriteArrayList<ActivityController<?>>();
	ServiceController<NetService> serviceController;
	/** What threads threw and no one caught: on a device, each would close the app. */
	static final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	/** A gateway with users admin/admin (admin) and guest/guest (limited) on the given database. */
	static App start(File db) throws Exception {
		// These statics outlive a test, so they go back to a new process's values before any
		// screen is built.
		Commdata.netconned_flag = false;
		Commdata.loginflag = false;
		Commdata.netbackstr = null;
		Cmdcn.hostaddrs = null;
		SocketConnectUtil.socketTempOnOff = true;
		SocketConnectUtil.socketSingle = true;
		SocketConnectUtil.getReadNetTh = true;
		SelrelioUtil.selrelioAdminUser = false;
		TimersUtil.timesLayout = null;
		MusicUtil.viewListNumber = 0;
		MusicUtil.stopAndStart = true;
		MusicUtil.musicStopBoolean = false;
		MusicUtil.musicMuteAndOpen = true;
		uncaught.clear();
		// Records exceptions instead of letting them end the runner, so a test can check that no
		// thread failed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		App app = new App();
		// Three mp3 files and one that is not, for the gateway to list music from.
		File mp3 = Files.createTempDirectory("mp3").toFile();
		for (String name : new String[] { "Alpha.mp3", "Bravo.mp3", "Charlie.mp3", "notes.txt" }) {
			new File(mp3, name).createNewFile();
		}
		app.gateway = new Gateway(db, mp3);
		app.gateway.addUser("admin", "admin", true);
		app.gateway.addUser("guest", "guest", false);
		// Port 0 lets the system pick a free port. The one actually bound is returned and typed
		// into the login form.
		app.port = app.gateway.start(0, 21);
		app.main = app.build(SelrelioActivity.class, null);
		// Robolectric does not run started services, so the service is built by hand from the
		// intent the activity sent.
		Intent started = shadowOf(app.main).getNextStartedService();
		app.serviceController = Robolectric.buildService(NetService.class, started).create();
		app.service = app.serviceController.get();
		return app;
	}

	/** Started, and logged in as user (whose password is the same) once the login screen closed. */
	static App loggedIn(File db, String user) throws Exception {
		App app = start(db);
		LoginTest.finishes(app.login(user, user));
		return app;
	}

	static App start() throws Exception {
		return start(seedDatabase());
	}

	/** A copy of the bundled device database, changed by sql, for the gateway to read and serve. */
	static File seedDatabase(String... sql) throws Exception {
		// createTempFile has already made an empty file, hence REPLACE_EXISTING on the copy.
		File db = File.createTempFile("zjdata", "");
		Files.copy(new File("src/main/res/raw/zjdata").toPath(), db.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + db)) {
			for (String change : sql) {
				c.createStatement().execute(change);
			}
		}
		return db;
	}

	/** Puts db where the app keeps its device database, as if an earlier start had copied it. */
	static void install(File db) throws Exception {
		File target = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath(Commdata.dbname);
		// The databases folder may not exist yet in a new Robolectric app.
		target.getParentFile().mkdirs();
		Files.copy(db.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	<T extends Activity> T build(Class<T> cls, Intent intent) {
		// The activity on top is paused before the new one is set up, as the host does.
		if (!running.isEmpty()) {
			running.get(running.size() - 1).pause();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		running.add(c);
		return c.get();
	}

	/** Builds the activity that from last asked for, as the host would. */
	Activity next(Activity from) throws Exception {
		// Throws if from has started no activity. Each call takes that activity's next start, so
		// starts are consumed in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return build(cls, intent);
	}

	/** Fills the login screen that the start opened (LAN, this machine) and logs in. */
	LoginActivity login(String user, String password) throws Exception {
		LoginActivity login = form(user, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** The login screen that the start opened, filled in for the LAN gateway on this machine. */
	LoginActivity form(String user, String password) throws Exception {
		LoginActivity login = (LoginActivity) next(main);
		((Button) login.findViewById(R.id.server_set_private)).performClick();
		((EditText) login.findViewById(R.id.server_addrs)).setText("127.0.0.1");
		((EditText) login.findViewById(R.id.server_port)).setText("" + port);
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_pws)).setText(password);
		return login;
	}

	/**
	 * Runs the main looper, and destroys each activity that finished, resuming the one below, as
	 * the host does.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// running is copy-on-write: removing inside the loop is allowed, and the loop keeps going
		// over its snapshot.
		for (ActivityController<?> c : running) {
			if (c.get().isFinishing()) {
				// Checked before removal, since afterwards the last entry would be a different
				// activity.
				boolean top = c == running.get(running.size() - 1);
				running.remove(c);
				c.pause().stop().destroy();
				if (top && !running.isEmpty()) {
					running.get(running.size() - 1).resume();
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most fifteen seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before each check so messages already posted can meet the condition. It polls
			// every 20 ms.
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for replies that must not come. */
	static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// do-while runs the looper at least once, even for settle(0).
		do {
			idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The last line the gateway received, once it has come. */
	String received(final String prefix) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return last(prefix) != null;
			}
		});
		return last(prefix);
	}

	String last(String prefix) {
		// Searches from the end so the newest matching line wins.
		for (int i = gateway.received.size() - 1; i >= 0; i--) {
			if (gateway.received.get(i).startsWith(prefix)) {
				return gateway.received.get(i);
			}
		}
		return null;
	}

	/** How many lines with this prefix the gateway received. */
	int count(String prefix) {
		int n = 0;
		for (String line : gateway.received) {
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	void stop() throws Exception {
		// Stops the read loops first, so they do not reconnect while everything is torn down.
		SocketConnectUtil.getReadNetTh = false;
		// The timer field is private, so it is reached by reflection.
		java.lang.reflect.Field timer = NetService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		if (timer.get(service) != null) {
			((java.util.Timer) timer.get(service)).cancel();
		}
		for (ActivityController<?> c : running) {
			c.pause().stop().destroy();
		}
		running.clear();
		serviceController.destroy();
		gateway.stop();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// NetService's nested and anonymous classes have names starting with its own, such as
			// "NetService$1". Each is waited on for up to 8 seconds.
			if (t.getClass().getName().startsWith(NetService.class.getName())) {
				t.join(8000);
			}
		}
	}
}
