/*
 * Drives the home tab's scan flow from start to finish against the stub server. Before each test
 * the payment stub is reset and a main screen is opened as member 100001. Each test feeds a code
 * through the static scan helper, then inspects the next started Intent, the latest toast or the
 * latest dialog. Page codes are checked by pageId and by the JSON in the params extra, payment
 * codes by the cashier Intent's extras, and codes that match no route by a dialog showing the raw
 * text.
 */
package cn.com.ixrarex.bailianmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.bailianmobile.payment.CashierActivity;
import cn.com.ixrarex.bailianmobile.payment.PayScreens;
import stubserver.PaymentApi;

/** Scanning a QR code from the home tab, and what ScanUtil does with each kind of code. */
public class ScanTest extends AppTest {

	/**
	 * The goods detail is a native controller rather than the PageContainer, so its target is
	 * compared by the started component's class name.
	 */
	private static final String DETAIL = "cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController";

	private PayScreens screens;

	@Before
	public void forgetScans() {
		// The stub's payment state is cleared so that the first sign-in scan and the first
		// activation scan of a test are really the first.
		PaymentApi.reset();
		screens = PayScreens.openMainAs("100001");
	}

	/** Taps the home tab's scan button; the scanner reads code and Main gets it back. */
	static void scan(PayScreens screens, String code) {
		// Order matters: the button is tapped before the code is queued for the scanner, the
		// scanner is then opened from the started Intent, and back hands the code to Main.
		screens.tapScan();
		CaptureActivity.setNextCode(code);
		screens.openNext("the scanner");
		screens.back();
	}

	private void scan(String code) {
		scan(screens, code);
	}

	/**
	 * Asserts that the next started Intent is the PageContainer showing pageId, and returns it so
	 * its extras can be read.
	 */
	private static Intent page(String pageId) {
		Intent intent = nextStarted(pageId);
		assertEquals(PageContainer.class.getName(), intent.getComponent().getClassName());
		assertEquals(pageId, intent.getStringExtra("pageId"));
		return intent;
	}

	/**
	 * Only for Intents that carry params; the vegetables case checks for a null extra instead of
	 * parsing one.
	 */
	private static JSONObject params(Intent intent) throws Exception {
		return new JSONObject(intent.getStringExtra("params"));
	}

	@Test
	public void pageCodesOpenTheirPages() throws Exception {
		// The query's apiType chooses the page, and the other query values are renamed into
		// params: couponId=C1001 arrives as coupon_id C1001.
		scan("http://m.bl.com/scan?apiType=coupon&couponId=C1001");
		assertEquals("C1001", params(page("getcoupondetail")).getString("coupon_id"));

		scan("http://m.bl.com/scan?apiType=product&productid=307215&machineId=M01");
		Intent detail = nextStarted("the goods detail");
		assertEquals(DETAIL, detail.getComponent().getClassName());
		assertEquals("307215", params(detail).getString("goodsid"));
		assertEquals("M01", params(detail).getString("deviceNo"));

		scan("http://m.bl.com/scan?apiType=activity&activityId=A77");
		assertEquals("A77", params(page("activityDetail")).getString("activityId"));

		scan("http://m.bl.com/scan?apiType=flashSale&flashId=F9&machineId=M02");
		JSONObject flash = params(page("flashSaleProducts"));
		assertEquals("F9", flash.getString("flashId"));
		// isStart is not in the scanned query yet arrives as 1, so the route adds it on its own.
		assertEquals("1", flash.getString("isStart"));
		assertEquals("M02", flash.getString("deviceNo"));

		scan("http://m.bl.com/scan?apiType=basket&id=T3&name=fruit");
		JSONObject basket = params(page("basketordercartlist"));
		assertEquals("T3", basket.getString("themeid"));
		assertEquals("fruit", basket.getString("themeDesc"));

		scan("http://m.bl.com/scan?apiType=vegetables");
		// A code with no values besides apiType produces no params extra at all.
		assertNull(page("vegetablesorder").getStringExtra("params"));

		scan("http://m.bl.com/scan?apiType=basketOrder&basketOrderId=B12");
		assertEquals("B12", params(page("basketorderlistv2")).getString("basketId"));
	}

	@Test
	public void signInOpensTheResultOncePerDay() {
		scan("http://m.bl.com/scan?apiType=signIn&shopId=1001");
		page("scansignnew");
		// request 224 refuses a second sign-in at the store on the same day
		scan("http://m.bl.com/scan?apiType=signIn&shopId=1001");
		// The refusal is a plain toast, not a page, so the next assertion checks that nothing was
		// started.
		waitFor("the refusal", () -> "今天已在百联西郊购物中心签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void activationCouponIsActivatedOnce() {
		// The same code is scanned twice: the stub accepts the first activation and refuses the
		// second, and each answer is shown in the custom toast layout.
		String code = "http://m.bl.com/scan?apiType=activationCoupon&couponCode=ACT20160001&businessId=1&shopId=1001&merchantId=M1";
		scan(code);
		waitFor("the coupon", () -> "~领券成功~".equals(toast()));
		scan(code);
		waitFor("the refusal", () -> "该券码已被激活".equals(toast()));
	}

	/**
	 * Returns null until a toast with a view exists, so waitFor can poll it before the answer
	 * arrives.
	 */
	private static String toast() {
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
			return null;
		}
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void payCartOrderOpensTheCashierWithTheOrder() {
		// 124 names the token's member, 160 gives the member's parking order: 135 min, 60 free, 10 yuan an hour
		scan("http://m.bl.com/pay?apiType=payCartOrder&memberToken=token-100001&orderNumber=P201608220001");
		// Per the parking figures above, 135 minutes minus 60 free leaves 75, charged as two hours
		// at 10 yuan, giving 20 yuan. orderAmt carries this as 2000.00, and the cashier shows
		// 20.00.
		Intent cashier = nextStarted("the cashier");
		assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
		assertEquals("P201608220001", cashier.getStringExtra("merOrderNo"));
		assertEquals("100001", cashier.getStringExtra("memberId"));
		assertEquals("20160822", cashier.getStringExtra("tranDate"));
		assertEquals("114930", cashier.getStringExtra("tranTime"));
		assertEquals("2000.00", cashier.getStringExtra("orderAmt"));
		assertEquals("2016-08-22 12:04:30", cashier.getStringExtra("orderExpiryEndTime"));
		// Starting the cashier from these extras shows that they are enough for it to render the
		// amount due.
		Activity stand = start(cashier);
		assertTrue(texts(stand.getWindow().getDecorView()).contains("应付金额：20.00元"));
	}

	@Test
	public void anotherMembersOrderOpensNoCashier() {
		scan("http://m.bl.com/pay?apiType=payCartOrder&memberToken=token-100002&orderNumber=P201608230001");
		// Gives the member lookup time to finish before asserting that nothing started.
		runFor(2000);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void otherTextIsShownInADialog() {
		// Four codes that match no route: a bare barcode, a URL without the scan path, an unknown
		// apiType, and a scan URL without apiType.
		for (String code : new String[] { "6901234567892", "http://m.bl.com/goods/307215.html",
				"http://m.bl.com/scan?apiType=lottery&id=5", "http://m.bl.com/scan?shopId=1001" }) {
			scan(code);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(code, dialog.isShowing());
			assertTrue(code, texts(dialog.getWindow().getDecorView()).contains(code));
			// Dismissed so that dialogs don't pile up over Main between codes.
			dialog.dismiss();
		}
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
