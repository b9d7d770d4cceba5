/*
 * Shows a PDF as pages in a vertical pager backed by a PdfRenderer. The file comes from the public
 * Downloads folder, named by the fileName intent extra. onCreate opens it read-only and hands the
 * renderer to ViewPagerAdapter, and the back key closes the file descriptor and finishes the
 * activity.
 */
package com.valmerel.imdcf;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.imdcf.util.VerticalViewPager;
import com.valmerel.imdcf.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

    private PdfRenderer.Page mCurrentPage;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);

        try {
            // If opening fails, the IOException is only logged and the pager never gets an
            // adapter.
            openRenderer();
            VerticalViewPager mPager = (VerticalViewPager) findViewById(R.id.vp);
            mPager.setAdapter(new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PdfRenderer exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer() throws IOException {
        mFileDescriptor = ParcelFileDescriptor.open(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getIntent().getStringExtra("fileName")), ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {

                try {

                    // Back is consumed here, and closeRenderer finishes the activity instead of
                    // the default handling.
                    closeRenderer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {


        // The descriptor is still null when opening failed; finish runs either way.
        if (mFileDescriptor != null)
            mFileDescriptor.close();
        finish();

    }

}
