/*
 * Walks the app as a Robolectric host would: it opens the launch activity, draws it to a PNG, runs
 * each service queued so far, then takes the next started activity and repeats until none is
 * queued. ShadowApplication keeps the started intents in queues, so screens are visited in the
 * order they were started. Each PNG is named only by the activity's simple class name, so a class
 * opened twice leaves just its last screen.
 */
package com.selrelio.selrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would here: the launcher activity that the manifest names, then, as
 * the host, each activity and service that the app starts. Leaves a PNG of each screen it opened
 * under target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		// This is null when the manifest names no launcher activity, and then the loop never runs
		// and no PNG is written.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, so its decor
			// view is laid out before png draws it.
			Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			png(activity);
			Intent service;
			// This drains the service queue, including services that an earlier onStartCommand
			// started, before the next activity is taken.
			while ((service = host.getNextStartedService()) != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			}
			// This pops one queued activity, and null ends the loop; activities that services
			// started wait in the same queue.
			intent = host.getNextStartedActivity();
		}
	}

	static void png(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
			// The quality value has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + activity.getClass().getSimpleName() + ".png");
	}
}
