/*
 * Pays for the year offer through the TV pay paths that MNJApplication.PROPS switches on. These
 * are the mitvpay_pay and yunpay_pay buttons on PaymentMethodActivity, and the AllowHuanpay,
 * AllowCoocaapay and AllowHiveviewpay flags, which turn a click on RenewalActivity's pay_365_rl
 * into an order. Each flow places an order on StubServer, which never confirms it. The tests
 * therefore count order and tradeQuery requests and wait, through Buyer, for the toast that ends
 * the flow. paid posts a message to the screen's private mHandler to take the confirmed branch and
 * expects PaySucceedActivity with the offer's title.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.PaySucceedActivity;
import com.selnozo.nickelodeon.activity.PaymentMethodActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * The TV pay systems: Mi TV and YunOS on PaymentMethodActivity, Huan, Coocaa and Hiveview on
 * RenewalActivity. Orders are made on the stand-in server, which never confirms a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class TvPayTest {

	/**
	 * Compared verbatim with the toast that the mitvpay flow shows once its polling runs out.
	 */
	private static final String NOT_CONFIRMED = "收到支付成功通知，等待服务器确认超时，请稍后查看用户信息。";

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.stored();
	}

	/** PaymentMethodActivity as RenewalActivity opens it for the year offer. */
	private static PaymentMethodActivity paymentMethod() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentMethodActivity.class);
		intent.putExtra("Price", 128.0).putExtra("vipGuid", "vip-year").putExtra("vipTitle", "365 days");
		return Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get();
	}

	private static RenewalActivity offers(String setting) {
		// The flag is set before the screen is built, and the click must disable pay_365_rl while
		// the order runs.
		MNJApplication.PROPS.setProperty(setting, "true");
		RenewalActivity renewal = RenewalTest.offers();
		renewal.findViewById(R.id.pay_365_rl).performClick();
		assertFalse(renewal.findViewById(R.id.pay_365_rl).isEnabled());
		return renewal;
	}

	private static void toast(String text) {
		Buyer.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The test answers the trade as paid: the screen gets the message the model sends on a confirmed trade. */
	private static void paid(Activity screen, int what, Object obj) {
		Handler handler = ReflectionHelpers.getField(screen, "mHandler");
		// sendToTarget queues the message on mHandler rather than handling it inline; the paid
		// branch runs when the looper processes it.
		Message.obtain(handler, what, obj).sendToTarget();
		Intent next = TestSupport.next(screen, PaySucceedActivity.class);
		assertEquals("365 days", next.getStringExtra("vipTitle"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void miTvOrderIsQueriedUntilTheTimeOutAndYunOsAnswersUnpaid() {
		MNJApplication.PROPS.setProperty("AllowMitvpay", "true");
		MNJApplication.PROPS.setProperty("AllowAlipayTV", "true");
		PaymentMethodActivity pay = paymentMethod();
		int orders = StubServer.count("order"), queries = StubServer.count("tradeQuery");
		pay.findViewById(R.id.mitvpay_pay).performClick();
		// The toast appears only once polling has ended, so waiting for it also waits out all the
		// tradeQuery requests.
		toast(NOT_CONFIRMED);
		assertEquals(orders + 1, StubServer.count("order"));
		// The mitvpay order is polled 12 times before the flow gives up with NOT_CONFIRMED.
		assertEquals(queries + 12, StubServer.count("tradeQuery"));
		assertTrue(pay.findViewById(R.id.yunpay_pay).isEnabled());

		pay.findViewById(R.id.yunpay_pay).performClick();
		toast("支付未完成：本机没有YunOS支付服务");
		assertEquals(orders + 2, StubServer.count("order"));
		// The yunpay path sends an order but no tradeQuery, so the query count stays at the
		// earlier plus 12.
		assertEquals(queries + 12, StubServer.count("tradeQuery"));
		assertTrue(pay.findViewById(R.id.mitvpay_pay).isEnabled());

		paid(pay, 41, null);
	}

	@Test
	public void huanAndCoocaaStandInsAnswerUnpaid() {
		int orders = StubServer.count("order");
		RenewalActivity renewal = offers("AllowHuanpay");
		toast("支付未完成：本机没有欢网支付服务");
		assertTrue(renewal.findViewById(R.id.pay_365_rl).isEnabled());
		// AllowHuanpay is cleared so that the second offers() call goes through AllowCoocaapay
		// alone.
		MNJApplication.PROPS.setProperty("AllowHuanpay", "false");

		renewal = offers("AllowCoocaapay");
		toast("支付未完成：本机没有酷开支付服务");
		assertTrue(renewal.findViewById(R.id.pay_365_rl).isEnabled());
		// Each of the two flows places exactly one order.
		assertEquals(orders + 2, StubServer.count("order"));
	}

	@Test
	public void hiveviewPayAppByIntentPaidIsQueriedUntilTheTimeOut() {
		RenewalActivity renewal = offers("AllowHiveviewpay");
		TestSupport.await(() -> shadowOf(renewal).peekNextStartedActivity() != null);
		Intent app = shadowOf(renewal).getNextStartedActivity();
		// The pay app is started by action, with the year offer's product serial; appendAttr is
		// sent back below as outTradeNo in the paid result.
		assertEquals("com.hiveview.pay.package", app.getAction());
		assertEquals("mnj.vip.year", app.getStringExtra("productSerial"));

		// The test stands in for the pay app: first the user cancels, then it says paid.
		shadowOf(renewal).receiveResult(app, Activity.RESULT_OK,
				new Intent().putExtra("payPackageResult", "{\"code\":\"E000014\",\"message\":\"cancelled\"}"));
		// A cancel code becomes a toast of the result's message and re-enables pay_365_rl.
		assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(renewal.findViewById(R.id.pay_365_rl).isEnabled());

		int queries = StubServer.count("tradeQuery");
		shadowOf(renewal).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("payPackageResult",
				"{\"code\":\"N000000\",\"outTradeNo\":\"" + app.getStringExtra("appendAttr") + "\",\"orderId\":\"1\"}"));
		toast(renewal.getString(R.string.timeout_confirmed_payment));
		// A paid result starts tradeQuery polling, which makes 12 requests before the
		// timeout_confirmed_payment toast.
		assertEquals(queries + 12, StubServer.count("tradeQuery"));

		// On RenewalActivity the message carries the offer title as its object.
		paid(renewal, 31, "365 days");
	}
}
