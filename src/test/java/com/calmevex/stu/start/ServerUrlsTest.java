/*
 * Sets the AppSettings host and then calls ServerUrls.initEnvironment before reading any URL. The
 * first test checks one or two URLs for each host value. The second stores a line choice with
 * setDnsReplace. It shows the choice leaves host 3's URLs alone but replaces the api and client
 * hosts on host 1, while the wx host stays unchanged.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.util.LineUrlSwitcher;

import org.junit.Test;

import app.config.AppSettings;
import app.config.ServerUrls;

/** The server environment (AppSettings Host) chooses the URLs; on production a chosen line rewrites them. */
public class ServerUrlsTest extends AppTestBase {

    private static void host(int host) {
        AppSettings.getInstance().setHost(host);
        // Called after every setHost so the URLs are rebuilt from the new value before they are
        // read.
        ServerUrls.initEnvironment();
    }

    @Test
    public void eachEnvironmentHasItsHosts() {
        app();
        host(3);
        assertEquals("http://dev-api.lessons.example", ServerUrls.getApiBaseUrl());
        assertEquals("http://test-bp.lessons.example", ServerUrls.getBpUrl());
        host(4);
        assertEquals("ws://test-socket.lessons.example/websocket", ServerUrls.getSocketUrl());
        host(2);
        assertEquals("https://pre-client.lessons.example", ServerUrls.getClientBaseUrl());
        host(0);
        assertEquals("https://api.lessons.example", ServerUrls.getApiBaseUrl());
        assertEquals("https://bp.lessons.example", ServerUrls.getBpUrl());
    }

    @Test
    public void onProductionTheChosenLineReplacesTheHost() {
        app();
        AppSettings.getInstance().setStuId(10001);
        AppSettings.getInstance().setDnsReplace("{\"api\":\"api2.lessons.example\",\"client\":\"client2.lessons.example\"}");
        host(3);
        assertEquals("http://dev-api.lessons.example", ServerUrls.getApiBaseUrl());

        host(1);
        assertEquals("https://api2.lessons.example", ServerUrls.getApiBaseUrl());
        // switchLineUrl swaps in the chosen client host and appends acid with the student id
        // (10001) and cdn with the current line id.
        assertEquals("https://client2.lessons.example/page?acid=10001&cdn=" + AppSettings.getInstance().getCurrentDnsLineId(),
                LineUrlSwitcher.switchLineUrl("https://client.lessons.example/page"));
        assertEquals("https://wx.lessons.example", ServerUrls.getWxBaseUrl());
    }
}
