package com.belsavik.app.request;

import static example.PageExample.call;
import static example.PageExample.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import broker.BrokerStandIn;

import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.web.state.SessionRegistry;

import example.AppTestRunner;
import example.PageExample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The page's ajax calls, through the app's broker classes, against the broker stand-in. */
@RunWith(AppTestRunner.class)
public class BrokerAjaxTest {
    private BrokerStandIn broker;

    @Before
    public void start() throws Exception {
        PageExample.launch();
        broker = PageExample.startBroker();
    }

    @After
    public void stop() {
        PageExample.stopBroker();
    }

    /**
     * The args array holds one object with url and, only when data is non-null, data; for url "/x"
     * and data "{}" it is [{"url":"/x","data":"{}"}]. The message comes back with status and an
     * xhr object holding the HTTP status and responseText.
     */
    private JSONObject ajax(String url, String data) throws Exception {
        JSONObject args = new JSONObject().put("url", url);
        if (data != null) {
            args.put("data", data);
        }
        return message(call("JavaScriptBridge", "ajax", "cb", "[" + args + "]"));
    }

    /**
     * Only the isValid flag of the validation message is read.
     */
    private boolean isValid() throws Exception {
        return message(call("JavaScriptBridge", "getUserValidation", "cb", "[{}]")).getBoolean("isValid");
    }

    @Test
    public void ajaxKeepsTheSessionTokenFromThePageAndSendsItNextTime() throws Exception {
        // Starts with no token held, so validation fails and the first request goes out without
        // one.
        AppServices.session.clearSessionToken();
        assertFalse(isValid());

        JSONObject answer = ajax("/broker/journeys", "{\"from\":\"A\",\"header\":{\"locale\":\"en\"}}");
        assertEquals("success", answer.getString("status"));
        assertEquals(200, answer.getJSONObject("xhr").getInt("status"));
        JSONObject reply = new JSONObject(answer.getJSONObject("xhr").getString("responseText"));
        assertEquals("A", reply.getString("from"));
        assertEquals("/broker/enc/journeys", reply.getString("path"));
        // The reply reaches the page without the token or its expiry, even though the app keeps
        // the token.
        assertFalse(reply.getJSONObject("header").has("sessionToken"));
        assertFalse(reply.getJSONObject("header").has("sessionTokenExpiry"));
        // The outgoing header keeps the page's locale, gains brandId "metro" and carries no token
        // while none is held.
        JSONObject sent = new JSONObject(broker.lastRequest).getJSONObject("header");
        assertFalse(sent.has("sessionToken"));
        assertEquals("en", sent.getString("locale"));
        assertEquals("metro", sent.getString("brandId"));

        // The first reply's token is now held by SessionRegistry.session, and validation passes.
        String token = SessionRegistry.session.getSessionToken();
        assertNotNull(token);
        assertTrue(isValid());
        // The next request, even with an empty body, carries that same token in its header.
        ajax("/broker/journeys", "{}");
        assertEquals(token, new JSONObject(broker.lastRequest).getJSONObject("header").getString("sessionToken"));
    }

    @Test
    public void paymentDetailsTravelEncryptedAndComeBackDecrypted() throws Exception {
        // The card number goes out only inside encryptedPaymentDetails, not as plain
        // paymentDetails, and comes back to the page decrypted.
        JSONObject answer = ajax("/broker/pay", "{\"paymentDetails\":{\"card\":\"4111\"}}");
        JSONObject reply = new JSONObject(answer.getJSONObject("xhr").getString("responseText"));
        assertEquals("4111", reply.getJSONObject("paymentDetails").getString("card"));
        JSONObject sent = new JSONObject(broker.lastRequest);
        assertFalse(sent.has("paymentDetails"));
        assertFalse(sent.getString("encryptedPaymentDetails").contains("4111"));
    }

    @Test
    public void ajaxWithTheBrokerDownAnswersError() throws Exception {
        PageExample.stopBroker();
        JSONObject answer = ajax("/broker/journeys", "{}");
        assertEquals("error", answer.getString("status"));
        assertEquals(0, answer.getJSONObject("xhr").getInt("status"));
        assertFalse(answer.getJSONObject("xhr").has("responseText"));
        broker = PageExample.startBroker();
    }

    @Test
    public void ajaxWithoutUrlAnswersSendJobFailed() throws Exception {
        // org.json's put drops a null value, so the args carry no url at all.
        assertEquals("SendJob failed null", ajax(null, "{}").getJSONObject("error").getString("msg"));
    }

    @Test
    public void suspiciousActivityIsReportedAfterTheNextAjaxAndThenDeleted() throws Exception {
        String fingerprint = AppServices.fingerprint.getFingerprint();
        assertTrue(AppServices.fingerprint.matchesFingerprint("ticket", fingerprint));
        assertNull(AppServices.statsRecorder.snapshot());

        // Changing the text after "|C" still matches but stores a suspicious-activity record under
        // key "1".
        assertTrue(AppServices.fingerprint.matchesFingerprint("ticket", fingerprint.replace("|C", "|Cother")));
        String record = AppServices.statsRecorder.snapshot().getString("1");
        assertNotNull(record);
        assertFalse(record.contains("ticket-diff"));

        assertEquals("success", ajax("/broker/journeys", "{}").getString("status"));
        // The record is reported and deleted only after the ajax answer, so the looper is idled up
        // to five seconds for the snapshot to clear.
        assertTrue(PageExample.idleUntil(() -> AppServices.statsRecorder.snapshot() == null, 5000));
        JSONObject report = new JSONObject(broker.lastRequest);
        assertEquals(record, report.getString("1"));
        assertEquals("metro", report.getJSONObject("header").getString("brandId"));
    }
}
