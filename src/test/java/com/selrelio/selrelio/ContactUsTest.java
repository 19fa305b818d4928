/*
 * Checks the contact screen on its own, with no gateway or login. Clicking the phone text must
 * start a dial intent, clicking the web text must start a view intent with no component, and the
 * return button must finish the screen.
 */
package com.selrelio.selrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

	@Test
	public void phoneDialsAndReturnCloses() {
		ActivityController<ToConfigure_8_Activity> c = Robolectric.buildActivity(ToConfigure_8_Activity.class).setup();
		ToConfigure_8_Activity a = c.get();
		a.findViewById(R.id.textPhone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number as a tel: URI.
		assertEquals("tel:400-000-0000", dial.getDataString());
		a.findViewById(R.id.textWeb).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://www.vendor.example", web.getDataString());
		// No component means the intent is left for the system to resolve, not aimed at a screen
		// of this app.
		assertNull(web.getComponent());
		a.findViewById(R.id.buttonReturn08).performClick();
		assertTrue(a.isFinishing());
	}
}
