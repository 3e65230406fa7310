/*
 * Opens the top-up web page on the payment host and imitates a WebView load by making a real
 * connection and reporting the result to the page's WebViewClient. When the connection fails, the
 * page shows a toast and its empty view. With no history in the WebView, one back press closes the
 * page.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AnTeBaoWebViewActivityTest {

    /** The payment host that the code names for the top-up. */
    private static final String PAYMENT = "https://wx.linksfield.net/gateway/accessInterface";

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** What the system's WebView does with the page it was given: it connects and tells the client how it went. */
    static void load(WebView web) {
        // Robolectric's WebView loads nothing itself; this reads the URL that the activity asked
        // for and the client that it installed, so the client's callbacks can be driven by hand.
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        try {
            // A real network connection; when it throws, the client gets onReceivedError before
            // onPageFinished, the order in which a WebView reports a failed load.
            new URL(url).openConnection().connect();
        } catch (IOException e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
        }
        client.onPageFinished(web, url);
    }

    @Test
    public void theTopUpPageCannotReachThePaymentHostAndBackLeaves() throws Exception {
        MainActivity main = AppHost.demo(server);
        AnTeBaoWebViewActivity page = Robolectric.buildActivity(AnTeBaoWebViewActivity.class,
                new Intent(main, AnTeBaoWebViewActivity.class).putExtra("h5url", PAYMENT)).setup().get();
        WebView web = page.findViewById(R.id.device_command_webView);
        assertEquals(PAYMENT, shadowOf(web).getLastLoadedUrl());

        // The page is expected to be unreachable from the test, so the error branch runs.
        load(web);
        assertEquals("Request failed, error code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_null_view).getVisibility());

        // No page entered the history, so back cannot go back inside the WebView and must finish
        // the activity.
        assertFalse(web.canGoBack());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, so the test passes whichever of the two the
        // activity acts on.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
