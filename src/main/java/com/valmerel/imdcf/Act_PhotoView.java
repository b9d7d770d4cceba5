/*
 * Shows one event photo full screen with a title, comment and background color taken from the
 * launching intent, and lets the user save that photo to the public Downloads folder. onCreate
 * decodes the extras, loads the image with Picasso and wires the back and save buttons. A save tap
 * derives a file name from the last path segment of the image URL and checks storage permission on
 * newer Android versions. saveFile then fetches the bytes through the API interface and hands them
 * to getBytesFromStream and saveBytesToFile. The progress bar shown on tap is hidden again when
 * the save succeeds, is refused or the request fails.
 */
package com.valmerel.imdcf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerel.imdcf.util.BudUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_PhotoView extends AppCompatActivity {
    private Context mContext;

    /**
     * Decoded from intent extras in onCreate; imageUrl is both the Picasso source and the source
     * of the saved file's name.
     */
    private String imageUrl;
    private String comment;
    private String commentColor;
    private ImageView mImageView;
    /**
     * Rebuilt on each save tap; file holds the target path so the asynchronous callback in
     * saveFile writes to it.
     */
    private RestAdapter mRestAdapter;
    private Observable<Response> mObservable;
    private File file;
    private ProgressBar mProgress;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);
        mContext = this;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        String userColor = null;
        String title = null;
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mProgress = (ProgressBar) findViewById(R.id.pb_progress);

        // Each extra arrives URL-encoded and is decoded as UTF-8 before use, so for example
        // %23ff0000 becomes the color string #ff0000.
        try {
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
            comment = URLDecoder.decode(getIntent().getStringExtra("comment"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Any NullPointerException here, such as from a missing view, is only logged, so the image
        // and buttons below are still set up.
        try {
            TextView tv_comment = (TextView) findViewById(R.id.tv_comment);
            tv_comment.setText(comment);
            mTitle.setText(title);
            mTitle.setTextColor(Color.parseColor("#ffffff"));
            // userColor must be a string Color.parseColor accepts, such as #RRGGBB or a named
            // color.
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mImageView = (ImageView) findViewById(R.id.iv_photo);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());

        Picasso.with(mContext)
                .load(imageUrl)
                .into(mImageView);

        // Adds pinch zoom and pan to the image view; the attacher object is not kept in a field.
        new PhotoViewAttacher(mImageView);

        findViewById(R.id.tv_save).setOnClickListener(v -> {
            mProgress.setVisibility(View.VISIBLE);

            // Only the last path segment is used: a URL ending in /photo/abc.jpg gives abc.jpg,
            // which is both the name requested from the endpoint and the Downloads file name.
            final String[] split = imageUrl.split("/");
            // The endpoint path includes the user id stored under USER_ID, so the requested file
            // name is looked up under that user's photo path.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(String.format("https://s3.ap-northeast-2.amazonaws.com/example-bucket/event/%s/photo/",
                            BudUtil.getShareValue(mContext, "USER_ID")))
                    .setLogLevel(RestAdapter.LogLevel.BASIC).build();
            // From API 23 on, write permission must be granted at run time; without it the
            // permissions are requested, no save starts, and the progress bar is hidden so the
            // user can tap save again once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveFile(split[split.length - 1], mRestAdapter);
                } else {
                    this.requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    mProgress.setVisibility(View.GONE);
                }
            } else {
                saveFile(split[split.length - 1], mRestAdapter);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the four extras that onCreate read from this activity's intent.
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
        getIntent().removeExtra("comment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and returns true so the event is consumed here; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Saves to Downloads/<imageName>. An existing file of that name is never downloaded again; the
     * user only gets a notice.
     */
    private void saveFile(String imageName, RestAdapter mRestAdapter) {
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), imageName);
        if (file.exists()) {
            Toast.makeText(mContext, "사진이 이미 저장 되었습니다.", Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
        } else {
            // The request only runs once it is subscribed below.
            mObservable = mRestAdapter.create(Imp_API.class).getImageFile(imageName);
            // The request runs on an io thread but its result is observed on the main thread, so
            // reading the body and writing the file both happen on the main thread.
            mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                try {
                    // The whole body is buffered in memory before it is written out.
                    saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                } catch (IOException e) {
                    // A read or write failure shows a dialog and closes the screen once it is confirmed.
                    new AlertDialog.Builder(mContext)
                            .setMessage("이미지 파일이 없습니다.")
                            .setPositiveButton("확인", (dialog1, which) -> {
                                dialog1.dismiss();
                                Act_PhotoView.this.finish();
                            })
                            .show();
                }
            }, error -> {
                // A request error writes nothing to disk, and the screen stays open.
                mProgress.setVisibility(View.GONE);
                Toast.makeText(mContext, "사진을 받지 못했습니다.", Toast.LENGTH_SHORT).show();
            });
        }
    }


    /**
     * 스트림을 읽어서 ByteArray로 변환
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        // Reads in 1024-byte chunks until read returns -1; a 2500-byte stream, for example, takes
        // reads of 1024, 1024 and 452 bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;

        while ((len = is.read(buf, 0, buf.length)) != -1)
            bos.write(buf, 0, len);

        return bos.toByteArray();
    }

    /**
     * byteArray 값을 지정한 위치에 파일 저장
     *
     * @param bytes    저장할 ByteArray 값
     * @param fileName 저장할 파일명 (전체패스)
     * @throws IOException
     */
    public void saveBytesToFile(byte[] bytes, String fileName) throws IOException {
        // Overwrites any file at fileName; the stream is closed in finally even when the write
        // fails, and the failure is rethrown so saveFile can show its dialog.
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(bytes);

        } catch (IOException e1) {
            e1.printStackTrace();
            throw e1;
        } finally {
            if (fileOutputStream != null)
                fileOutputStream.close();
        }

        // The success notice and hiding the progress bar are scheduled on the main thread, and
        // they are reached only when the write above did not throw.
        Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    mProgress.setVisibility(View.GONE);
                    Toast.makeText(mContext, "행사사진이 저장 되었습니다.", Toast.LENGTH_SHORT).show();
                });
    }
}
