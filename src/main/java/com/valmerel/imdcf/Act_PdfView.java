/*
 * Opens a PDF resource for the current event. It reports the view to the file server, makes sure a
 * copy of the file is in the public Downloads folder, then hands the file name to
 * Act_LollipopPdfRender and finishes. A stored copy is reused without a new request. Otherwise the
 * RxJava response is handled on the main thread, where saveFile streams the body to disk before
 * openPdf runs. Every failure ends in downloadFailed, which shows a toast and closes the screen.
 */
package com.valmerel.imdcf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valmerel.imdcf.util.BudUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Records the view of a resource, downloads its PDF into Downloads unless it is there, and opens
 * Act_LollipopPdfRender on it.
 */
public class Act_PdfView extends AppCompatActivity {

    private Context mContext;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        mContext = this;

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        String pdfName = getIntent().getStringExtra("pdfName");
        Imp_API service = new RestAdapter.Builder()
                .setEndpoint(BudUtil.fileUrl)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build().create(Imp_API.class);

        // The view is reported without waiting for the result or reacting to it, so a failed
        // report does not stop the file from opening.
        service.postResource(BudUtil.getShareValue(mContext, "USER_ID"), pdfName, BudUtil.getShareValue(mContext, "USER_GCM"), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        // An existing file of the same name counts as already downloaded, so a second open sends
        // no GET.
        if (file.exists()) {
            openPdf();
        } else {
            service.getFile(pdfName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        try {
                            saveFile(response.getBody().in());
                            openPdf();
                        } catch (IOException e) {
                            // The partly written file is removed so that the existence check above
                            // does not open a truncated PDF next time.
                            file.delete();
                            downloadFailed();
                        }
                    }, error -> downloadFailed());
        }
    }

    /**
     * Copies the stream in 8192-byte chunks. The input is closed in finally even when a write
     * fails.
     */
    private void saveFile(InputStream in) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
        } finally {
            in.close();
        }
    }

    private void openPdf() {
        // Only the file name is passed, not the full path.
        startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", file.getName()));
        finish();
    }

    private void downloadFailed() {
        Toast.makeText(mContext, "자료를 받지 못했습니다.", Toast.LENGTH_SHORT).show();
        finish();
    }
}
