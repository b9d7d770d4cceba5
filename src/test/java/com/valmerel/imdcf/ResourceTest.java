/*
 * Tests opening a PDF resource from the home page through Act_PdfView and Act_LollipopPdfRender,
 * and the failure path for a file the server does not have. downloads counts GET requests for
 * guide.pdf in the stub server's log. That count lets the test show that the second open reuses
 * the copy in Downloads.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Host;

public class ResourceTest extends AppTest {
    /**
     * The home page link for guide.pdf, which home routes to Act_PdfView.
     */
    private static final String LINK = "cfm://m/event/nif2018/resource/guide.pdf/resource_views";

    private long downloads() {
        return server.requests.stream().filter("GET /files/resource/guide.pdf"::equals).count();
    }

    @Test
    public void resourceLinkDownloadsThePdfOnceAndShowsEachPage() throws Exception {
        joinedEvent();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView page = (WebView) Host.open(new Intent(app, Act_Home.class)).findViewById(R.id.wb_home);
        long before = downloads();

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LINK);
        // Act_PdfView opens first, then hands over to the renderer after the download and finishes
        // itself.
        Activity pdfView = Host.openNext();
        Activity renderer = Host.openNext();

        assertTrue(renderer instanceof Act_LollipopPdfRender);
        assertTrue(pdfView.isFinishing());
        // The view report, the downloaded bytes and the two-page count of the stub PDF are
        // checked. The wait makes sure the pager has built its page views.
        assertTrue(server.requests.contains("POST /m/event/nif2018/resource/guide.pdf/resource_views"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/resource/guide.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        ViewPager pager = (ViewPager) renderer.findViewById(R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        Host.idleUntil(() -> pager.getChildCount() > 0);

        // Opening the link again adds no download, since the file already exists.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LINK);
        Host.openNext();
        assertTrue(Host.openNext() instanceof Act_LollipopPdfRender);
        assertEquals(before + 1, downloads());

        renderer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(renderer.isFinishing());
    }

    @Test
    public void missingPdfTellsTheUserAndCloses() throws Exception {
        joinedEvent();
        Activity pdfView = Host.open(new Intent(app, Act_PdfView.class).putExtra("pdfName", "missing.pdf"));

        // A missing file ends with the toast and no renderer. The renderer itself still closes on
        // back when its file is absent.
        Host.idleUntil(pdfView::isFinishing);
        assertEquals("자료를 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        Activity renderer = Host.open(new Intent(app, Act_LollipopPdfRender.class).putExtra("fileName", "missing.pdf"));
        renderer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(renderer.isFinishing());
    }
}
