/*
 * Walks PaySucceedActivity from its expiry hint through the three bind-mobile dialogs to its exit.
 * The test sets the static MNJApplication.fallBackActivity, and tearDown clears it so the value
 * does not carry into later tests. An OpenMembersActivity is opened first so the final asserts can
 * show that leaving the success screen finishes it as well. dialog waits until the newest dialog
 * is of the requested type and is showing. type fills a text field in a dialog, and the phone step
 * reads the SMS code that StubServer recorded for the number.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.activity.PaySucceedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import view.BindMobileDialog;
import view.BindMobileInfoDialog;
import view.BindMobilePasswordDialog;

/** The success screen, as a pay screen opens it once the test has answered the trade as paid. */
@RunWith(RobolectricTestRunner.class)
public class PaySucceedTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.stored();
	}

	@After
	public void tearDown() {
		// fallBackActivity is static, so it outlives this test's activities unless it is cleared
		// here.
		MNJApplication.fallBackActivity = null;
	}

	private static Dialog dialog(Class<? extends Dialog> type) {
		// The type check stops the previous step's dialog, which is still the latest right after a
		// click, from being taken for the next one.
		TestSupport.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void showsTheExpiryBindsAMobileAndReturnsToTheScreenThatStartedThePayment() {
		MNJApplication.fallBackActivity = MainMenuActivity.class.getName();
		// This upsell screen is opened only so the final assert can show that it is finished too.
		Intent upsell = new Intent(RuntimeEnvironment.getApplication(), OpenMembersActivity.class).putExtra("activity", "");
		OpenMembersActivity open = Robolectric.buildActivity(OpenMembersActivity.class, upsell).setup().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySucceedActivity.class).putExtra("vipTitle", "365 days");
		PaySucceedActivity done = Robolectric.buildActivity(PaySucceedActivity.class, intent).setup().get();
		View ok = done.findViewById(R.id.pay_ok);
		// pay_ok is waited for rather than asserted, since its visibility can change after setup()
		// returns; the hint and the VIP level are read only after that.
		TestSupport.await(() -> ok.getVisibility() == View.VISIBLE);
		// The stand-in server makes no account VIP: no expiry date follows the hint.
		assertEquals(done.getString(R.string.expire_hint_1_cn), ((TextView) done.findViewById(R.id.expire_hint)).getText().toString());
		assertEquals(0, MNJApplication.getContext().getVipLevel());

		ok.performClick();
		Dialog phone = dialog(BindMobileDialog.class);
		String mobile = TestSupport.mobile();
		type(phone, R.id.dialog_phone, mobile);
		phone.findViewById(R.id.dialog_code_btn).performClick();
		// The first wait is for the server to have issued a code for this number. The second waits
		// until the code button's label ends with register_wait_time. The code is typed in only
		// after both.
		TestSupport.await(() -> StubServer.smsCode(mobile) != null);
		TestSupport.await(() -> ((TextView) phone.findViewById(R.id.dialog_code_btn)).getText().toString()
				.endsWith(done.getString(R.string.register_wait_time)));
		type(phone, R.id.dialog_code, StubServer.smsCode(mobile));
		phone.findViewById(R.id.dialog_ok).performClick();

		Dialog password = dialog(BindMobilePasswordDialog.class);
		type(password, R.id.dialog_password, "secret7");
		type(password, R.id.dialog_password2, "secret7");
		password.findViewById(R.id.dialog_ok).performClick();

		Dialog info = dialog(BindMobileInfoDialog.class);
		assertTrue(((TextView) info.findViewById(R.id.dialog_message)).getText().toString().contains(mobile));
		info.findViewById(R.id.dialog_ok).performClick();
		TestSupport.await(done::isFinishing);
		// The started screen is the fallBackActivity set at the top, not the screen opened before
		// the payment.
		assertEquals(MainMenuActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertTrue(done.isFinishing());
		assertTrue(open.isFinishing());
	}
}
