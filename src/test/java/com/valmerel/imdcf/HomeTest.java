/*
 * Exercises the home screen under Robolectric against the stub event server. The tests cover the
 * event page it loads, the device registration and update prompt, the back key, and how each kind
 * of link from the page is routed. Each test first stores the joined event through openHome. It
 * then drives the WebView through its shadow's client or through key events, and checks which
 * activity the app starts next.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.imdcf.util.BudUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;

import stubs.Host;

public class HomeTest extends AppTest {
    /**
     * The home page for event nif2018, the USER_ID that joinedEvent stores.
     */
    private static final String EVENT_PAGE = "http://cf2-front.service.example/#/event/nif2018";

    /**
     * The shared values are set before the activity opens, since the page URL and the device post
     * are built from them.
     */
    private Act_Home openHome() throws Exception {
        joinedEvent();
        return Host.open(new Intent(app, Act_Home.class));
    }

    /**
     * Overwrites the versionName the package manager reports for this app, which is the version
     * the home screen posts and compares with the release.
     */
    private void installedVersion(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    @Test
    public void homeShowsTheEventPostsTheDeviceAndOffersTheNewerRelease() throws Exception {
        WebView page = (WebView) openHome().findViewById(R.id.wb_home);

        assertEquals(EVENT_PAGE, shadowOf(page).getLastLoadedUrl());
        ((Act_Home.AndroidBridge) shadowOf(page).getJavascriptInterface("android")).setKeyboardDown();
        Host.idleUntil(() -> true);
        // After the bridge call, the front end's cookie carries the stored push token.
        assertTrue(CookieManager.getInstance().getCookie("http://cf2-front.service.example/#/event/").contains("device_token=token-1"));

        // With the default installed version 1.0 and a 1.2 release, the update dialog appears. The
        // latest device post carries the token, the event, the version and the package name.
        assertTrue(dialogMessage().contains("최신 릴리즈 버전이 아닙니다"));
        Map<String, String> device = server.devices.get(server.devices.size() - 1);
        assertEquals("token-1", device.get("token"));
        assertEquals("nif2018", device.get("event"));
        assertEquals("1.0", device.get("version"));
        assertEquals("com.valmerel.imdcf", device.get("bundle"));

        // Confirming opens the release file through an ACTION_VIEW intent.
        clickDialog(CONFIRM);
        Intent release = nextStarted();
        assertEquals(Intent.ACTION_VIEW, release.getAction());
        assertEquals("https://releases.example/imdcf-1.2.apk", release.getDataString());
    }

    @Test
    public void noUpdateDialogWhenTheReleaseIsNotNewer() throws Exception {
        // Neither version counts as older than 1.2. "1.10" passes only if the parts are compared
        // as numbers, because as text "1.10" sorts before "1.2".
        for (String version : new String[]{"1.2", "1.10"}) {
            installedVersion(version);
            int posted = server.devices.size();
            openHome();

            // Waits for this round's device post, then gives a late update dialog half a second to
            // appear before checking that there is none.
            Host.idleUntil(() -> server.devices.size() > posted);
            Thread.sleep(500);
            Host.idleUntil(() -> true);
            assertNull(version, Host.dialog());
        }
    }

    @Test
    public void backGoesBackInHistoryElseAsksToExit() throws Exception {
        installedVersion("1.2");
        Act_Home home = openHome();
        WebView page = (WebView) home.findViewById(R.id.wb_home);
        // With two history entries, the first back goes back in the WebView. The second back finds
        // no earlier entry and asks whether to exit.
        shadowOf(page).pushEntryToHistory(EVENT_PAGE);
        shadowOf(page).pushEntryToHistory(EVENT_PAGE + "/program");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        home.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(Host.dialog());

        home.dispatchKeyEvent(back);
        assertEquals(app.getString(R.string.msg_finish), dialogMessage());
        clickDialog(CONFIRM);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Act_Home home = openHome();
        WebView page = (WebView) home.findViewById(R.id.wb_home);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The resource name is the path segment between resource/ and /resource_views.
        client.shouldOverrideUrlLoading(page, "cfm://m/event/nif2018/resource/guide.pdf/resource_views");
        assertEquals("guide.pdf", started(Act_PdfView.class).getStringExtra("pdfName"));

        client.shouldOverrideUrlLoading(page, "cfm://link/http://www.example.org/a");
        Intent chrome = nextStarted();
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals("http://www.example.org/a", chrome.getDataString());
        client.shouldOverrideUrlLoading(page, "unsafe:cfm://link/www.example.org/b");
        assertEquals("http://www.example.org/b", nextStarted().getDataString());
        client.shouldOverrideUrlLoading(page, "unsafe:cfm://link/https://www.example.org/c");
        assertEquals("https://www.example.org/c", nextStarted().getDataString());

        // The showPopover fields split on "||" into title, color, image URL and comment, and the
        // color stays percent-encoded.
        client.shouldOverrideUrlLoading(page, "cfm://showPopover/Stage||%23ff0000||https://s3.example/stage.png||Opening");
        Intent photo = started(Act_PhotoView.class);
        assertEquals("Stage", photo.getStringExtra("title"));
        assertEquals("%23ff0000", photo.getStringExtra("color"));
        assertEquals("https://s3.example/stage.png", photo.getStringExtra("imageName"));
        assertEquals("Opening", photo.getStringExtra("comment"));

        client.shouldOverrideUrlLoading(page, "cfm://eventRoom/B");
        assertEquals("B", BudUtil.getShareValue(app, "USER_ROOM"));

        // Map URLs open Act_MapView both from a navigation and from a console message of the form
        // open '<url>', where the quoted URL is used.
        client.shouldOverrideUrlLoading(page, "https://maps.google.com/?q=Hall+A");
        assertEquals("https://maps.google.com/?q=Hall+A", started(Act_MapView.class).getStringExtra("map"));
        shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("open 'https://maps.google.com/?q=Hall+B'", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("https://maps.google.com/?q=Hall+B", started(Act_MapView.class).getStringExtra("map"));

        // Other page URLs load in the same WebView.
        client.shouldOverrideUrlLoading(page, EVENT_PAGE + "/program");
        assertEquals(EVENT_PAGE + "/program", shadowOf(page).getLastLoadedUrl());

        // testEvent returns to code entry and finishes home, and exit kills the process.
        client.shouldOverrideUrlLoading(page, "cfm://testEvent");
        started(Act_CodeCertification.class);
        assertTrue(home.isFinishing());

        client.shouldOverrideUrlLoading(page, "cfm://exit");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void mapLinkShowsTheMap() throws Exception {
        WebView page = (WebView) openHome().findViewById(R.id.wb_home);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://maps.google.com/?q=Hall+A");

        Activity map = Host.openNext();
        WebView mapPage = map.findViewById(R.id.wv_map);
        assertEquals("https://maps.google.com/?q=Hall+A", shadowOf(mapPage).getLastLoadedUrl());
        assertTrue(mapPage.getSettings().getJavaScriptEnabled());
    }
}
