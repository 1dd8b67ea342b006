package com.fenmetix.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.channel.sdk.ChannelPaySDK;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.constants.SuccessAction;
import com.fenmetix.libsupersdk.manager.DataManager;

import org.junit.Test;

public class PayTest extends GameTestBase {

    /** The keys pay reads, app_data carrying the web pay's orderId and playerId. */
    private static String order(String uid, String grade, String optional) {
        return "{\"supersdk_uid\":\"" + uid + "\",\"product_id\":\"gem 60\",\"product_count\":\"1\","
                + "\"product_name\":\"60 gems\",\"game_uid\":\"g1\",\"server_id\":\"s 1\",\"order_amount\":\"6.00\","
                + "\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_grade\":\"" + grade + "\",\"role_balance\":\"0\","
                + "\"app_data\":\"{\\\"orderId\\\":\\\"o&1\\\",\\\"playerId\\\":\\\"p1\\\"}\"" + optional + "}";
    }

    private static String uid() {
        return DataManager.getInstance().getCurUID();
    }

    /** Pays and checks the action of the answer Unity's pay target got for it. */
    private void assertAnswer(int action, String json) throws Exception {
        int before = messages("OnPay").size();
        helper.pay(json);
        waitFor(() -> messages("OnPay").size() > before);
        String answer = messages("OnPay").get(before);
        assertTrue(answer, answer.contains(action(action)));
    }

    private static String action(int action) {
        return "\"action\":\"" + action + "\"";
    }

    @Test
    public void channelPayIsAnsweredOnThePayTargetAndForgottenAfterItsResult() throws Exception {
        loginSdk();
        String order = order(uid(), "10", ",\"cp_order_id\":\"cp1\"");
        assertAnswer(ErrorAction.PAY_FAILED, order);

        ChannelPaySDK.setPaidForTest(true);
        assertAnswer(SuccessAction.PAY_SUCCESS, order);

        // The orders had their results: the next init has none to report.
        helper.init(INIT);
        settle();
        assertFalse(messages("OnPay").toString(), messages("OnPay").stream()
                .anyMatch(m -> m.contains(action(ErrorAction.PAY_UNFINISHED))));
    }

    @Test
    public void webPayStartsTheUrlWithTheEncodedQueryOrAnswersABadAppData() throws Exception {
        loginSdk();
        helper.pay(order(uid(), "10", ",\"is_yc_web_pay\":\"true\",\"yc_web_pay_url\":\"http://pay.example/web\","
                + "\"payment_desc\":\"a b\",\"extra\":\"x=1\""));
        settle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://pay.example/web?serverId=s%201&paymentId=gem%2060&playerId=p1&superSdkUid=" + uid()
                + "&serverOrderId=o%261&paymentName=60%20gems&paymentDesc=a%20b&payAmount=6.00"
                + "&isVoucherWebPay=&extra=x%3D1", intent.getDataString());
        assertTrue(messages("OnPay").isEmpty());

        // The next web pay is taken, and app_data without orderId is answered as a failed pay.
        assertAnswer(ErrorAction.PAY_INFO_INCOMPLETE, order(uid(), "10", ",\"is_yc_web_pay\":\"true\"").replace("orderId", "id"));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void eachCheckAnswersWithItsActionAndReleasesThePayingLock() throws Exception {
        initSdk();
        assertAnswer(ErrorAction.USER_INFO_NULL, order("u1", "10", ""));

        helper.login("{}");
        waitForMessage("OnUser", action(SuccessAction.LOGIN_SUCCESS));
        assertAnswer(ErrorAction.SSDKPAYINFO_INCOMPLETE, order("", "10", ""));
        assertAnswer(ErrorAction.PAY_INFO_INCOMPLETE, order(uid(), "1.5", ""));
        assertAnswer(ErrorAction.PAY_INFO_INCOMPLETE,
                order(uid(), "10", ",\"cp_order_id\":\"1234567890123456789012345678901\""));

        // Without cp_order_id and is_yc_web_pay the order passes the checks and reaches the channel.
        assertAnswer(ErrorAction.PAY_FAILED, order(uid(), "10", ""));
    }

    @Test
    public void anOrderLeftWithoutResultIsReportedAtTheNextInit() throws Exception {
        loginSdk();
        settle();
        helper.pay(order(uid(), "10", ""));
        // The pay's own task runs (the order goes to the channel, PayEvent is posted); the channel's
        // answer does not, as when the game is ended on the pay screen. Then a new run's init.
        shadowOf(Looper.getMainLooper()).runOneTask();
        helper.init(INIT);
        String answer = messages("OnPay").get(0);
        assertTrue(answer, answer.contains(action(ErrorAction.PAY_UNFINISHED)));
        assertTrue(answer, answer.contains(uid()));
    }
}
