/*
 * Checks under Robolectric that the manifest's application is MNJApplication, that getContext()
 * returns that same instance, and which web-service URL and AllowMitvpay value it reads.
 */
package com.selnozo.nickelodeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void applicationStartsFromTheManifestAndReadsItsSettings() {
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(app instanceof MNJApplication);
		assertSame(app, MNJApplication.getContext());
		// Must equal TestSupport.WS, the base the other tests use to reach StubServer.
		assertEquals("http://ws.mnj-service.example/ws", MNJApplication.webServiceUrl());
		// RenewalActivity's default, written in the file, wins over PaymentMethodActivity's "true".
		assertEquals("false", MNJApplication.PROPS.getProperty("AllowMitvpay", "true"));
	}
}
