/*
 * Exercises QR payment through PayMetodActivity, whose QR image sits in the QrcodePayFregment tab,
 * and through QrcodePayActivity, both opened with the year offer's extras. qrOf runs the clock
 * with Buyer until the QR image is set, then decodes it with TestSupport.qrText. The tests count
 * tradeQuery requests on StubServer over fixed stretches of clock time to pin down the polling
 * period. timesOut jumps the clock ten minutes ahead. paid sets the private mQueryResult field and
 * calls queryResult by reflection, so the screen takes the path of a confirmed trade.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.PayMetodActivity;
import com.selnozo.nickelodeon.activity.PaySucceedActivity;
import com.selnozo.nickelodeon.activity.QrcodePayActivity;
import com.selnozo.nickelodeon.fragment.QrcodePayFregment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Pay by QR code (PayMetodActivity's tabs and QrcodePayActivity) and by the Alipay app. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.stored();
	}

	/** The screen as RenewalActivity or PaymentMethodActivity opens it for the year offer. */
	private static <T extends Activity> T open(Class<T> screen, String qrcodeName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("Price", 128.0).putExtra("vipGuid", "vip-year").putExtra("vipTitle", "365 days");
		// A null qrcodeName leaves the extra out, as for PayMetodActivity; QrcodePayActivity is
		// given the method name instead.
		if (qrcodeName != null) {
			intent.putExtra("QrcodeName", qrcodeName);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String qrOf(Activity screen) {
		ImageView qr = (ImageView) screen.findViewById(R.id.alipay_qrcode);
		Buyer.runUntil(() -> qr.getDrawable() != null);
		return TestSupport.qrText(qr);
	}

	/** After ten minutes the screen says so and closes. */
	private static void timesOut(Activity screen) {
		// The ten minutes are skipped in one jump. runUntil then settles the requests and tasks
		// that the jump released until the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Buyer.runUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.qrcode_pay_timeout_hint), ShadowToast.getTextOfLatestToast());
	}

	/** The test answers the trade as paid: the success screen follows and the pay screen closes. */
	private static void paid(Object qrPay, Activity screen) {
		// mQueryResult is set before queryResult is called, so the call takes its paid branch
		// without any server answer.
		ReflectionHelpers.setField(qrPay, "mQueryResult", true);
		ReflectionHelpers.callInstanceMethod(qrPay, "queryResult");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaySucceedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("365 days", next.getStringExtra("vipTitle"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tabsDrawTheServersQrCodesAndPollEvery2sUntilTheTimeOut() {
		PayMetodActivity pay = open(PayMetodActivity.class, null);
		assertTrue(qrOf(pay).matches("http://www\\.kids-portal\\.example/pay/ALIPAY\\d+\\.htm"));
		assertEquals("¥128.0", ((TextView) pay.findViewById(R.id.alipay_total)).getText().toString());
		int queries = StubServer.count("tradeQuery");
		// With a poll every 2 s, 1900 ms of clock gives no query; another 200 ms brings the total
		// to 2100 ms and gives exactly one.
		Buyer.runFor(1900);
		assertEquals(queries, StubServer.count("tradeQuery"));
		Buyer.runFor(200);
		assertEquals(queries + 1, StubServer.count("tradeQuery"));

		pay.findViewById(R.id.wechat_pay_qrcode).performClick();
		// The tab switch reloads the QR asynchronously, so the decoded text is polled until it
		// contains /pay/TENPAY instead of being read once.
		Buyer.runUntil(() -> qrOf(pay).contains("/pay/TENPAY"));
		assertEquals(pay.getString(R.string.wechat_text_des), ((TextView) pay.findViewById(R.id.alipay_text)).getText().toString());
		timesOut(pay);
	}

	@Test
	public void qrcodePayActivityDrawsTheWechatQrUntilTheTimeOut() {
		QrcodePayActivity pay = open(QrcodePayActivity.class, "wechat");
		assertTrue(qrOf(pay).matches("http://www\\.kids-portal\\.example/pay/TENPAY\\d+\\.htm"));
		int queries = StubServer.count("tradeQuery");
		// 4100 ms spans the polls at 2 s and 4 s, hence two more tradeQuery requests.
		Buyer.runFor(4100);
		assertEquals(queries + 2, StubServer.count("tradeQuery"));
		timesOut(pay);
	}

	@Test
	public void alipayAppAnswersUnpaidThroughItsStandIn() {
		PayMetodActivity pay = open(PayMetodActivity.class, null);
		int orders = StubServer.count("order");
		pay.findViewById(R.id.alipay_pay).performClick();
		// One order request must have gone out, and this failure toast leaves the pay screen open.
		Buyer.runUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(orders + 1, StubServer.count("order"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void aTradeThatTheTestAnswersAsPaidOpensPaySucceed() {
		PayMetodActivity host = open(PayMetodActivity.class, null);
		// On PayMetodActivity the polling fields belong to the fragment found by
		// QrcodePayFregment.TAG; QrcodePayActivity holds them itself.
		paid(host.getSupportFragmentManager().findFragmentByTag(QrcodePayFregment.TAG), host);
		QrcodePayActivity pay = open(QrcodePayActivity.class, "alipay");
		paid(pay, pay);
	}
}
