/*
 * Presses KTMActivity's redeem button twice against StubServer. With the code field empty, an
 * alert shows and no dredge request is sent; with a code typed in, one dredge request goes out and
 * the server refuses it. setUp calls TestSupport.start and TestSupport.stored before each test,
 * and alert reads the message of the AlertActivity that the screen started.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.KTMActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Redeeming an activation code (KTMActivity, as RenewalActivity opens it): the stand-in server refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class KtmTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.stored();
	}

	private static String alert(KTMActivity ktm) {
		return TestSupport.next(ktm, AlertActivity.class).getStringExtra("AlertMessageKey");
	}

	@Test
	public void anEmptyCodeIsRefusedHereAndAnyCodeByTheServer() {
		KTMActivity ktm = Robolectric.buildActivity(KTMActivity.class).setup().get();
		// The dredge count is read first so the asserts compare differences: zero after the empty
		// click, one after the filled one.
		int asked = StubServer.count("dredge");
		ktm.findViewById(R.id.dredge_btn).performClick();
		assertEquals(ktm.getString(R.string.rdredge_id_is_null), alert(ktm));
		assertEquals(asked, StubServer.count("dredge"));

		((EditText) ktm.findViewById(R.id.dredge_id)).setText("VIP-2024-0001");
		ktm.findViewById(R.id.dredge_btn).performClick();
		// The filled code passes the local check, so the refusal text here comes from the server's
		// answer, not from the empty-field rule.
		assertEquals(ktm.getString(R.string.no_this_dredge), alert(ktm));
		assertEquals(asked + 1, StubServer.count("dredge"));
	}
}
