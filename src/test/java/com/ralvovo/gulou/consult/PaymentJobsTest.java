/*
 * Drives the payment and outpatient registration screens through Robolectric, with fresh servers
 * and user 1001 logged in before each test. Payment screens report their outcome as
 * PayResultEvents on the default EventBus. The test instance registers itself after login and
 * collects those events in results, and each test reads them from index 0. The first test shows a
 * payment answering unpaid until Billing.markPaid is called. The second covers the WeChat entry,
 * an order id and leaving with back. The third books a slot, pays 30.00 from the card and cancels
 * it.
 */
package com.ralvovo.gulou.consult;

import static com.ralvovo.gulou.consult.ConsultSupport.app;
import static com.ralvovo.gulou.consult.ConsultSupport.next;
import static com.ralvovo.gulou.consult.ConsultSupport.page;
import static com.ralvovo.gulou.consult.ConsultSupport.startLoggedIn;
import static com.ralvovo.gulou.consult.ConsultSupport.settle;
import static com.ralvovo.gulou.consult.ConsultSupport.waitFor;
import static com.ralvovo.gulou.consult.ConsultSupport.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvovo.gulou.PayConfirmActivity;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.OutReservationDetailActivity;
import com.ralvovo.gulou.activity.PaymentSelectionActivity;
import com.ralvovo.gulou.activity.PingPayEntryActivity;
import com.ralvovo.gulou.activity.ReservationActivity;
import com.ralvovo.gulou.activity.WebViewActivity;
import com.ralvovo.gulou.bean.OutReservationHistoryBean;
import com.ralvovo.gulou.notification.PayResultEvent;
import com.ralvovo.gulou.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import standin.Billing;

/** G18 payment (billing answers unpaid; only a test marks a payment paid) and G19 outpatient registration. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /** The PayResultEvents posted while a test runs. */
    public final List<PayResultEvent> results = new ArrayList<>();

    /**
     * EventBus calls this for each posted PayResultEvent, and events are appended in arrival
     * order, which is why tests check results.get(0).
     */
    @Subscribe
    public void onEventMainThread(PayResultEvent event) {
        results.add(event);
    }

    @Before
    public void servers() throws Exception {
        startLoggedIn();
        // Registration comes after login, so events posted while logging in are not collected. The
        // default bus is one per process, so the matching unregister in off stops an earlier
        // test's instance from receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void off() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the payment choice screen for objectId with a fixed doctor name and a price extra of
     * 40, run through create, start and resume. An order id can replace the shown price, as the
     * WeChat test shows.
     */
    private static PaymentSelectionActivity payFor(String objectId) {
        return Robolectric.buildActivity(PaymentSelectionActivity.class, new Intent(app(), PaymentSelectionActivity.class)
                .putExtra("objectId", objectId).putExtra("doctorName", "赵").putExtra("price", "40")).setup().get();
    }

    @Test
    public void g18_alipayAnswersUnpaidUntilTheTestMarksItPaid() throws Exception {
        final PaymentSelectionActivity pay = payFor("C3");
        assertEquals("40", ((TextView) pay.findViewById(R.id.take_price)).getText().toString());
        // Choosing the rl_alypay row and then the pay button sends the request. The answer comes
        // from other threads, so the test polls for the event instead of asserting at once.
        pay.findViewById(R.id.rl_alypay).performClick();
        pay.findViewById(R.id.tv_pay_btn).performClick();
        waitFor("alipay answer", () -> !results.isEmpty());
        // Billing answers unpaid here, so the event carries fail with payType AlyPay and the
        // screen shows its failure toast.
        assertEquals("fail", results.get(0).paySuccess);
        assertEquals("AlyPay", results.get(0).payType);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // the provider's paid notice, which only a test can give, then the Ping++ result screen asks the server
        Billing.markPaid(pay.tradeNo);
        // Cleared so that the next read at index 0 is the entry screen's event and not the earlier
        // fail.
        results.clear();
        // Only the tradeNo kept by the payment screen is passed in. The entry screen asks the
        // server about that trade, which is now paid, reports success for the original objectId C3
        // and then finishes.
        final PingPayEntryActivity entry = Robolectric.buildActivity(PingPayEntryActivity.class,
                new Intent(app(), PingPayEntryActivity.class).putExtra("tradeNo", pay.tradeNo)).setup().get();
        waitFor("pay result", () -> !results.isEmpty());
        assertEquals("success", results.get(0).paySuccess);
        assertEquals("C3", results.get(0).objectId);
        assertTrue(entry.isFinishing());
    }

    /** WeChat's answer (here a failure) comes through WXPayEntryActivity; an order id loads its price; back cancels. */
    @Test
    public void g18_wechatOrderAndBackBranches() throws Exception {
        PaymentSelectionActivity pay = payFor("C3");
        pay.findViewById(R.id.rl_wechatpay).performClick();
        pay.findViewById(R.id.tv_pay_btn).performClick();
        settle(); // WeChat answers after the prepay answer has opened it
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        // The SDK callback is called by hand on a freshly built entry screen with ERR_COMM. The
        // failure shows only as a toast and posts no PayResultEvent, as the empty results check
        // confirms.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(failed);
        waitFor("wechat answer", () -> "支付失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        // payFor passes a price of 40, yet this id's screen ends up showing 30.0, so the shown
        // price is reloaded from the order; the wait covers that request.
        final PaymentSelectionActivity order = payFor("E20261201001");
        waitFor("order", () -> "30.0".equals(((TextView) order.findViewById(R.id.take_price)).getText().toString()));
        // Leaving with back posts a CANCEL event and finishes the screen.
        order.onBackPressed();
        assertEquals("CANCEL", results.get(0).paySuccess);
        assertTrue(order.isFinishing());
    }

    @Test
    public void g19_bookPayFromCardAndCancel() throws Exception {
        OutReservationHistoryBean slot = new OutReservationHistoryBean();
        slot.setRequest_date("2026-12-20");
        slot.setRecord_sn("S20");
        slot.setDoctor_sn("D1");
        slot.setTime_code("AM");
        slot.setTime_name("上午");
        slot.setClinic_flag(1);
        slot.setUnit_type("产科");
        final ReservationActivity book = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(app(), ReservationActivity.class).putExtra(PayConfirmActivity.KEY_OUT_RESERVATION_BEAN, slot)).setup().get();
        book.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        ((CheckBox) book.findViewById(R.id.cb_sex_male)).setChecked(true);
        ((CheckBox) book.findViewById(R.id.cb_sex_female)).setChecked(true);
        // Checking female after male leaves male unchecked, so the two boxes hold a single choice.
        assertTrue(!((CheckBox) book.findViewById(R.id.cb_sex_male)).isChecked());
        ((CheckBox) book.findViewById(R.id.cb_normal)).setChecked(true);
        // One waiting round whose condition is true at once, placed between the two submit taps
        // for the click debounce that the label names.
        waitFor("click debounce", () -> true);
        book.findViewById(R.id.btn_submit).performClick();
        // The intent the booking screen starts carries the slot on, and that intent is reused to
        // build the confirm screen.
        Intent confirm = waitStarted(book, PayConfirmActivity.class);

        final PayConfirmActivity pay = Robolectric.buildActivity(PayConfirmActivity.class, confirm).setup().get();
        // Worked through the card: 200.00 at login, minus 30.00 for this slot, gives 170.00 in the
        // toast and on the detail screen, and 200.00 again after the cancel.
        assertEquals("￥30.00", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
        pay.findViewById(R.id.btn_submit).performClick();
        Intent detail = waitStarted(pay, OutReservationDetailActivity.class);
        assertEquals("挂号成功!您的余额为170.00", ShadowToast.getTextOfLatestToast());

        final OutReservationDetailActivity done = Robolectric.buildActivity(OutReservationDetailActivity.class, detail).setup().get();
        assertEquals("挂号成功", ((TextView) done.findViewById(R.id.tv_reservation_status)).getText().toString());
        assertEquals("￥170.00", ((TextView) done.findViewById(R.id.tv_reservation_balance)).getText().toString());
        done.findViewById(R.id.btn_cancel).performClick();
        // Cancel first asks for confirmation in a dialog, and tapping its confirm view performs
        // the cancel.
        waitFor("confirm", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        final TextView state = (TextView) done.findViewById(R.id.tv_reservation_state);
        waitFor("cancelled", () -> "状态：已取消".equals(state.getText().toString()));
        assertEquals("￥200.00", ((TextView) done.findViewById(R.id.tv_reservation_balance)).getText().toString());
        // A cancelled booking hides its cancel button.
        assertEquals(View.GONE, done.findViewById(R.id.btn_cancel).getVisibility());
        done.findViewById(R.id.btn_history).performClick();
        Intent history = waitStarted(done, WebViewActivity.class);
        assertEquals("我的预约", history.getStringExtra("name"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, history).setup().get();
        // The history screen's WebView URL is fetched through page, and the row for this slot must
        // read as cancelled.
        String rows = page(shadowOf((WebView) web.findViewById(R.id.webview_page)).getLastLoadedUrl());
        assertTrue(rows, rows.contains("<li>2026-12-20 上午 产科 王敏 ￥30.00 已取消</li>"));
        // waitStarted took each screen the detail screen started off its list, so none are left.
        assertNull(next(done));
    }
}
