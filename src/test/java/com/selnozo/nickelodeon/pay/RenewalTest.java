/*
 * Checks RenewalActivity's offer prices, its gift web view and its pay buttons, and how switches
 * in MNJApplication.PROPS route those buttons. offers opens the screen and waits until price_month
 * has text; TvPayTest reuses it as its way in. By default pay_365_rl opens PayMetodActivity with
 * the year offer's price, guid and title. Either AllowAlipayTV or AllowMitvpay sends rl_30 to
 * PaymentMethodActivity, and AllowKTM enables ktm_rl, which opens KTMActivity.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.KTMActivity;
import com.selnozo.nickelodeon.activity.PayMetodActivity;
import com.selnozo.nickelodeon.activity.PaymentMethodActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offers screen, as OpenMembersActivity and the account tab open it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class RenewalTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.stored();
	}

	/** RenewalActivity once the offers are shown. */
	static RenewalActivity offers() {
		RenewalActivity renewal = Robolectric.buildActivity(RenewalActivity.class).setup().get();
		// price_month stays empty until the offers are shown, so non-empty text marks a loaded
		// screen.
		TestSupport.await(() -> text(renewal, R.id.price_month).length() > 0);
		return renewal;
	}

	static String text(RenewalActivity renewal, int id) {
		return ((TextView) renewal.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOffersAndTheGiftBanner() {
		RenewalActivity renewal = offers();
		assertEquals("365 days", text(renewal, R.id.price_year));
		// The year offer's title goes to price_year and a price to price_365, which must also be
		// visible.
		assertEquals("￥240.0", text(renewal, R.id.price_365));
		assertEquals(View.VISIBLE, renewal.findViewById(R.id.price_365).getVisibility());
		assertEquals("30 days of unlimited viewing", text(renewal, R.id.price_30_des));

		View gift = renewal.findViewById(R.id.gift_img);
		// The banner is waited for through its focusability before it is clicked.
		TestSupport.await(gift::isFocusable);
		gift.performClick();
		// The gift click swaps the pay block for the web view, and close swaps it back.
		assertEquals(View.GONE, renewal.findViewById(R.id.pay_ll).getVisibility());
		assertEquals(View.VISIBLE, renewal.findViewById(R.id.webview_parent).getVisibility());
		WebView web = (WebView) renewal.findViewById(R.id.webview);
		assertEquals("http://www.kids-portal.example/sales/vipList.htm", shadowOf(web).getLastLoadedUrl());
		renewal.findViewById(R.id.close).performClick();
		assertEquals(View.VISIBLE, renewal.findViewById(R.id.pay_ll).getVisibility());
	}

	@Test
	public void payButtonsFollowTheSettings() {
		RenewalActivity renewal = offers();
		assertFalse(renewal.findViewById(R.id.ktm_rl).isEnabled());
		renewal.findViewById(R.id.pay_365_rl).performClick();
		Intent next = shadowOf(renewal).getNextStartedActivity();
		assertEquals(PayMetodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(128.0, next.getDoubleExtra("Price", 0), 0);
		assertEquals("vip-year", next.getStringExtra("vipGuid"));
		assertEquals("365 days", next.getStringExtra("vipTitle"));

		// Each key is set back to false after its round, so each round shows that one key on its
		// own is enough to route rl_30.
		for (String key : new String[] { "AllowAlipayTV", "AllowMitvpay" }) {
			MNJApplication.PROPS.setProperty(key, "true");
			renewal.findViewById(R.id.rl_30).performClick();
			next = shadowOf(renewal).getNextStartedActivity();
			assertEquals(PaymentMethodActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("vip-month", next.getStringExtra("vipGuid"));
			MNJApplication.PROPS.setProperty(key, "false");
		}

		MNJApplication.PROPS.setProperty("AllowKTM", "true");
		// The screen is built again after AllowKTM is set; the first instance kept ktm_rl
		// disabled.
		renewal = offers();
		assertTrue(renewal.findViewById(R.id.ktm_rl).isEnabled());
		renewal.findViewById(R.id.ktm_rl).performClick();
		assertEquals(KTMActivity.class.getName(), shadowOf(renewal).getNextStartedActivity().getComponent().getClassName());
	}
}
