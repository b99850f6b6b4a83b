/*
 * Tests the payment screens end to end against the stub server at SERVER: each test goes from Main
 * through the scanner to the cashier with PayScreens, taps a payment way, and checks the answer
 * the cashier leaves as its result. Shared state is reset around every test: the stub payment API
 * and the recorded WeChat requests before it, the cashier's next pay status after it. The WeChat
 * tests send a PayResp-built intent to the entry activity, and the image picker tests read their
 * pictures from a MediaStore provider registered by openPicker. Static lists such as Bimp.drr and
 * the popup and toast shadows carry state between steps, so the order of taps matters.
 */
package cn.com.ixrarex.bailianmobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.wxapi.WXPayEntryActivity;
import cn.com.ixrarex.customGallery.Bimp;
import cn.com.ixrarex.customGallery.ImageGridActivity;
import stubserver.PaymentApi;

/** Paying a scanned parking order at the cashier: member card, bank card, Tenpay, WeChat; and the image picker. */
public class PaymentTest extends AppTest {

	/**
	 * Base URL of the stub server; the tests compare the URLs the app builds against it.
	 */
	private static final String SERVER = "http://127.0.0.1:18480/CTITS/";

	private PayScreens screens;

	@Before
	public void resetServer() {
		// Clears what earlier tests left on the stub server, such as a card added through the web
		// form.
		PaymentApi.reset();
		WXApiImpl.clearSentRequests();
	}

	@After
	public void unpaid() {
		// Puts the cashier back to "0" after each test, so a test that set "1" does not make the
		// next one paid.
		CashierActivity.setNextPayStatus("0");
	}

	/** From the start: Main, the home tab's scan of the member's parking order (124, 160), the cashier. */
	private Activity openCashier(String memberId, String orderNo) {
		screens = PayScreens.openMainAs(memberId);
		screens.tapScan();
		// The code the scanner will report: a pay URL carrying the member's token and the order
		// number, which the app turns into the cashier.
		CaptureActivity.setNextCode("http://m.bl.com/pay?apiType=payCartOrder&memberToken=token-" + memberId
				+ "&orderNumber=" + orderNo);
		screens.openNext("the scanner");
		// The scanner finishes with the code, so back delivers it to Main, which then starts the
		// cashier.
		screens.back();
		return screens.openNext("the cashier");
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * The cashier's answer: it must have finished with RESULT_PAY and carry the status, message
	 * and amount as extras.
	 */
	private static void assertAnswer(Activity cashier, String status, String message, String payAmt) {
		assertTrue(cashier.isFinishing());
		assertEquals(CashierActivity.RESULT_PAY, Shadows.shadowOf(cashier).getResultCode());
		Intent result = Shadows.shadowOf(cashier).getResultIntent();
		assertEquals(status, result.getStringExtra("PayStatue"));
		assertEquals(message, result.getStringExtra("Message"));
		assertEquals(payAmt, result.getStringExtra("payAmt"));
	}

	@Test
	public void leavingTheCashierAnswersUnpaid() {
		Activity cashier = openCashier("100001", "P201608220001");
		List<String> shown = texts(root(cashier));
		assertTrue(shown.containsAll(Arrays.asList("订单号：P201608220001", "应付金额：20.00元", "最晚支付时间：2016-08-22 12:04:30")));
		// Cancelling answers status "0" with the cancel message and an amount of "0".
		tap(root(cashier), "取消支付");
		assertAnswer(cashier, "0", "用户取消支付", "0");
	}

	/** The member card's number is scanned, its password typed; the card server checks the balance. */
	private Activity enterMemberCard(String cardNo, String password) {
		Activity cashier = openCashier("100001", "P201608220001");
		tap(root(cashier), "会员卡支付");
		Activity member = screens.openNext("the member card screen");
		// With a null card number no scan is done, so the number field stays empty for the
		// empty-field test.
		if (cardNo != null) {
			member.findViewById(R.id.member_scan).performClick();
			CaptureActivity.setNextCode(cardNo);
			screens.openNext("the card scanner");
			// The card scanner's result goes to the member screen, which fills membercard_num from
			// it.
			member = screens.back();
		}
		((EditText) member.findViewById(R.id.membercard_secret)).setText(password);
		member.findViewById(R.id.member_next).performClick();
		return member;
	}

	@Test
	public void memberCardPaymentIsDeclinedByTheCashier() {
		Activity member = enterMemberCard("8800100001", "123456");
		assertEquals("20.00", ((TextView) member.findViewById(R.id.member_need_money)).getText().toString());
		assertEquals("8800100001", ((EditText) member.findViewById(R.id.membercard_num)).getText().toString());
		Activity confirm = screens.openNext("the confirmation");
		assertEquals(MemberConfirmPayActivity.class, confirm.getClass());
		assertTrue(texts(root(confirm)).containsAll(Arrays.asList("会员卡号：8800100001", "卡内余额（元）：256.80",
				"需支付（元）：20.00", "预留手机：138****0001")));
		confirm.findViewById(R.id.member_confirm_pay).performClick();
		// Both the confirmation and the member screen must have finished; the second back returns
		// the cashier with the member screen's result.
		screens.back();
		Activity cashier = screens.back();
		assertAnswer(cashier, "0", "会员卡支付未成功，订单未支付", "0");
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGoNoFurther() {
		Activity member = enterMemberCard(null, "");
		// The empty card number is checked before the password; each toast replaces the last, so
		// each assert reads only the newest.
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) member.findViewById(R.id.membercard_num)).setText("8800100001");
		member.findViewById(R.id.member_next).performClick();
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) member.findViewById(R.id.membercard_secret)).setText("000000");
		member.findViewById(R.id.member_next).performClick();
		// The wrong password goes to the card server, so its toast comes after a background answer
		// that is polled for.
		waitFor("the card server's answer", () -> "卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(member.isFinishing());
		// Nothing was started: a rejected password opens neither the confirmation nor the bind
		// screen.
		assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cardWithoutMobileBindsOneBeforePaying() {
		enterMemberCard("8800100003", "111111");
		Activity bind = screens.openNext("the bind screen");
		assertEquals(MemberBindPayActivity.class, bind.getClass());
		assertTrue(texts(root(bind)).contains("卡内余额（元）：1000.00"));
		EditText mobile = (EditText) bind.findViewById(R.id.member_bind_mobile);
		// Seven digits are rejected with a toast and the screen stays open; the eleven-digit
		// number below is accepted.
		mobile.setText("1390000");
		bind.findViewById(R.id.member_bind_pay).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		mobile.setText("13900000003");
		bind.findViewById(R.id.member_bind_pay).performClick();
		// The bound number comes back as the mobileNumber extra with RESULT_OK.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(bind).getResultCode());
		assertEquals("13900000003", Shadows.shadowOf(bind).getResultIntent().getStringExtra("mobileNumber"));
	}

	@Test
	public void shortBalanceCannotPay() {
		enterMemberCard("8800100002", "654321");
		Activity bind = screens.openNext("the bind screen");
		assertTrue(texts(root(bind)).contains("卡内余额不足，请选择其他支付方式"));
		// A balance below the amount due shows the notice and disables the pay button, so no
		// payment can start.
		assertFalse(bind.findViewById(R.id.member_bind_pay).isEnabled());
	}

	/** The card picker's rows, as the popup lists them. */
	private static ListView cardList() {
		// The card picker is a popup window, found as the latest one the application has shown.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.listview);
		// The shadow adds the adapter's rows as children, so the list has content without a layout
		// pass.
		Shadows.shadowOf(list).populateItems();
		return list;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are the display strings, so the cast assumes a list of Strings.
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void bankCardPaymentWithABoundCardIsPaidWhenTheBillingServiceSaysSo() {
		Activity cashier = openCashier("100001", "P201608220001");
		tap(root(cashier), "银行卡支付");
		Activity safepass = screens.openNext("the bank card screen");
		TextView card = (TextView) safepass.findViewById(R.id.safepass_card);
		// the screen shows 请选择银行卡 from the start: wait for its query's progress dialog to close
		android.app.Dialog query = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog is taken before waiting, so the wait holds the query's dialog and not a later
		// one.
		waitFor("the bound cards", () -> !query.isShowing());
		assertEquals("请选择银行卡", card.getText().toString());
		card.performClick();
		ListView list = cardList();
		assertEquals(Arrays.asList("中国工商银行 储蓄卡  (7890)", "中国招商银行 信用卡  (5678)"), rows(list));
		// Position 1 is the second row; choosing it puts that card's text on the card field.
		Shadows.shadowOf(list).performItemClick(1);
		assertEquals("中国招商银行 信用卡  (5678)", card.getText().toString());
		// The cashier will report this payment as paid, so its answer carries "1" and the order
		// amount.
		CashierActivity.setNextPayStatus("1");
		safepass.findViewById(R.id.safepass_pay).performClick();
		assertAnswer(screens.back(), "1", "支付成功", "2000.00");
	}

	@Test
	public void cardAddedInTheWebFormIsListed() throws Exception {
		// member 100002 has no bank card yet; his order: 300 min parked
		Activity cashier = openCashier("100002", "P201608230001");
		tap(root(cashier), "银行卡支付");
		Activity safepass = screens.openNext("the bank card screen");
		TextView tips = (TextView) safepass.findViewById(R.id.safepass_tips);
		// An empty card list shows the tips view; the wait ends when the query's answer makes it
		// visible.
		waitFor("the empty list", () -> tips.getVisibility() == View.VISIBLE);
		assertEquals("尚未绑定银行卡，请先添加银行卡", tips.getText().toString());
		safepass.findViewById(R.id.safepass_pay).performClick();
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.add_bankcard).performClick();
		// Choosing to add a card closes the popup before the web form opens.
		assertFalse(pop.isShowing());

		Activity web = screens.openNext("the add-card form");
		Intent form = web.getIntent();
		assertEquals(SERVER + "safepass/addCard", form.getStringExtra("url"));
		// The return URL is plain ASCII, so its GBK encoding is the same string as the UTF-8 one
		// posted below.
		assertEquals("memberId=100002&returnUrl=" + java.net.URLEncoder.encode(SERVER + "safepass/return", "GBK"),
				form.getStringExtra("param"));
		// the person fills the server's form in the page: the server records the card and sends the page to returnUrl
		HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "safepass/bindCard").openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("memberId=100002&returnUrl=" + java.net.URLEncoder.encode(SERVER + "safepass/return", "UTF-8")
				+ "&bankAbbr=BOC&bankCard=6216600100001234567&cardType=0").getBytes("UTF-8"));
		assertEquals(302, post.getResponseCode());
		WebView view = (WebView) web.findViewById(R.id.safe_webview);
		// The page reaching the Location URL is fed to the WebView's client, which makes the form
		// finish with result code 900.
		Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, post.getHeaderField("Location"));
		assertEquals(900, Shadows.shadowOf(web).getResultCode());

		screens.back();
		// The new card comes from the stub server, so the list is queried again after the form
		// returns and the tips view is hidden.
		waitFor("the new card", () -> tips.getVisibility() == View.GONE);
		safepass.findViewById(R.id.safepass_card).performClick();
		assertEquals(Arrays.asList("中国银行 储蓄卡  (4567)"), rows(cardList()));
	}

	@Test
	public void tenpayPageClosesOnItsResultPage() {
		Activity cashier = openCashier("100001", "P201608220001");
		tap(root(cashier), "财付通支付");
		Activity tenpay = screens.openNext("Tenpay's page");
		WebView view = (WebView) tenpay.findViewById(R.id.tenpaywebview);
		assertEquals(SERVER + "tenpay/pay?merOrderNo=P201608220001&orderAmt=2000.00", Shadows.shadowOf(view).getLastLoadedUrl());
		// Starting to load the result page is enough for the Tenpay screen to finish, without
		// waiting for the page to load.
		Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, SERVER + "tenpay/showH5.jsp?merOrderNo=P201608220001", null);
		assertTrue(tenpay.isFinishing());
		assertAnswer(screens.back(), "0", "财付通支付未成功，订单未支付", "0");
	}

	/** WeChat's answer reaches the app's WXPayEntryActivity, as WeChat starts it. */
	private static Activity weChatAnswers(int errCode) {
		// Started on its own with AppTest.start, outside any PayScreens stack.
		return start(weChatAnswer(errCode));
	}

	private static Intent weChatAnswer(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// The response's fields are written into the extras the way the SDK sends them, so the
		// entry activity can read them back.
		resp.toBundle(extras);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		intent.putExtras(extras);
		return intent;
	}

	@Test
	public void weChatPayNeedsWeChatAndTheCashierSettlesAfterIt() {
		Activity cashier = openCashier("100001", "P201608220001");
		tap(root(cashier), "微信支付");
		// With no WeChat package installed, tapping WeChat only shows the toast and sends no
		// request.
		assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertTrue(WXApiImpl.sentRequests().isEmpty());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXApiImpl.WECHAT_PACKAGE;
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = WXApiImpl.WECHAT_PACKAGE;
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt(WXApiImpl.SDK_VERSION_KEY, 0x22000001);
		// A package with WeChat's name and the SDK version in its metadata makes the check pass on
		// the second tap.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		tap(root(cashier), "微信支付");
		PayReq req = (PayReq) WXApiImpl.sentRequests().get(0);
		assertEquals("wx20160822114930P201608220001", req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);

		// WeChat's cashier is left (cancelled): WeChat hands the app its answer, then the cashier is in front again
		Activity entry = screens.openFromOutside(weChatAnswer(-2));
		assertTrue(entry.isFinishing());
		assertAnswer(screens.back(), "0", "微信支付未成功，订单未支付", "0");
	}

	@Test
	public void weChatResultScreenClosesOnEachOutcome() {
		assertTrue(weChatAnswers(0).isFinishing());
		Activity failed = weChatAnswers(-1);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
		Activity cancelled = weChatAnswers(-2);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(cancelled.isFinishing());
		// Of the codes tried, only -5 leaves the result screen open; 0, -1 and -2 finish it, the
		// last two with a toast.
		assertFalse(weChatAnswers(-5).isFinishing());
	}

	/** The device's pictures, as MediaStore gives them. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row has four values, so the projection must name four columns in the order the
			// rows use, or addRow throws IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				// Rows come newest id first; the two Camera rows share their second and fourth
				// values.
				String[][] images = { { "3", "b1", "/sdcard/DCIM/Camera/c.jpg", "Camera" },
						{ "2", "b2", "/sdcard/Pictures/b.png", "Pictures" }, { "1", "b1", "/sdcard/DCIM/Camera/a.jpg", "Camera" } };
				for (String[] image : images) {
					cursor.addRow(new Object[] { image[0], image[1], image[2], image[3] });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Activity openPicker() {
		// Bimp.drr is a static list of chosen paths, so it is cleared to keep one test's picks out
		// of the next.
		Bimp.drr.clear();
		// Registered under MediaStore's authority, so the picker's queries for images reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return start(new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class));
	}

	private static void tapPicture(Activity picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.imagegrid);
		// Populating makes the three rows children of the grid, so getChildAt reaches each cell by
		// position.
		Shadows.shadowOf(grid).populateItems();
		grid.getChildAt(position).findViewById(R.id.image).performClick();
	}

	@Test
	public void pickedPicturesComeBackAsPaths() {
		// the grid lists the pictures album by album, newest first: c.jpg, a.jpg (Camera), b.png (Pictures)
		Activity picker = openPicker();
		// Position 0 is c.jpg and position 2 is b.png, the order the existing comment gives.
		tapPicture(picker, 0);
		tapPicture(picker, 2);
		assertEquals("完成(2)", ((TextView) picker.findViewById(R.id.finish)).getText().toString());
		picker.findViewById(R.id.finish).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/Pictures/b.png"),
				Shadows.shadowOf(picker).getResultIntent().getStringArrayListExtra("URL_LIST"));
		// The picks are also kept in Bimp.drr after the result is set.
		assertEquals(2, Bimp.drr.size());
	}

	@Test
	public void noMorePicturesThanTheLimit() {
		Activity picker = openPicker();
		// Seven paths are already chosen, so two more reach nine and the third tap is refused with
		// the toast.
		Bimp.drr.addAll(Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
		tapPicture(picker, 0);
		tapPicture(picker, 1);
		tapPicture(picker, 2);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2)", ((TextView) picker.findViewById(R.id.finish)).getText().toString());
	}
}
