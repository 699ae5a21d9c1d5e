/*
 * Starts a local HTTP stats server before each test and sets the launcher.server system property
 * to its base URL. After each test it clears the property and stops the server. One test sends an
 * event through StatsReporter and checks the decoded fields of the request. The other sends raw
 * parameters through HttpRequestSender and counts how many requests arrive. As the assertions
 * show, awaitRequests(n, ms) returns whatever has arrived when n requests are in or the timeout
 * runs out.
 */
package com.kk.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.server.stats.StatsServer;

/** Events go to the stats server, which launcher.server points at the local stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    private StatsServer server;

    @Before
    public void startServer() throws Exception {
        server = StatsServer.start();
        // The property is set after start, so getBaseUrl already holds the address the server is
        // bound to.
        System.setProperty("launcher.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    @Test
    public void eventReachesTheServerWithTheAppAndDeviceFields() throws Exception {
        StatsReporter.getInstance(RuntimeEnvironment.getApplication()).logEventC1("click_app_picks_widget_more", "picks");

        List<Map<String, String>> requests = server.awaitRequests(1, 5000);
        assertEquals(1, requests.size());
        Map<String, String> event = requests.get(0);
        assertEquals("click_app_picks_widget_more", event.get("f_name"));
        assertEquals("picks", event.get("C1"));
        // partner_id and p_name reach the server even though the call did not pass them.
        assertEquals("1001600", event.get("partner_id"));
        assertEquals("kk_launcher", event.get("p_name"));
        assertTrue(event.containsKey("aid") && event.containsKey("adv_id") && event.containsKey("local"));
    }

    @Test
    public void aRefusedEventIsSentOnceMoreAndNoMore() throws Exception {
        Bundle params = new Bundle();
        params.putString("p_name", "kk_launcher");
        HttpRequestSender.request(RuntimeEnvironment.getApplication(), "http://sts.batmobi.net/log", params);

        // Two requests arrive: the first is refused and it is sent once more.
        assertEquals(2, server.awaitRequests(2, 5000).size());
        // Waiting a further second for a third request still returns two, so no second retry
        // follows.
        assertEquals(2, server.awaitRequests(3, 1000).size());
    }
}
