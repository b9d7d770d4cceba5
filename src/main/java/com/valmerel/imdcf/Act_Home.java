package com.valmerel.imdcf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valmerel.imdcf.util.BudUtil;
import com.valmerel.imdcf.util.CallVerCheck;

import java.util.ArrayList;

public class Act_Home extends AppCompatActivity implements CallVerCheck{

    //region make object
    public Context mContext;
    /**
     * Request code sent with the storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static field, reassigned by each onCreate; every client, bridge and key handler below works
     * on whichever instance was set last.
     */
    public static WebView wb_home;

    ProgressBar progress;
    //endregion

    private static Boolean isCheck;

    @SuppressWarnings({"deprecation", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this;
        // Reset here so callVerCheck can show its update dialog once for each new creation of this
        // activity.
        isCheck = false;

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        //  화면구성.
        wb_home = (WebView) findViewById(R.id.wb_home);
        progress = (ProgressBar) findViewById(R.id.progress);
        wb_home.setWebChromeClient(new WebChromeClient());
        WebSettings settings = wb_home.getSettings();
        settings.setJavaScriptEnabled(true);

        // Exposes AndroidBridge to page scripts as the global object android, so the page can call
        // android.setKeyboardDown().
        wb_home.addJavascriptInterface(new AndroidBridge(), "android");

        // The event route gets the stored USER_ID appended, so which page is shown depends on the
        // login saved in shared values.
        String url = "http://cf2-front.service.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID"));

        // No cache, so every load fetches fresh page content.
        wb_home.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Hardware layer from KitKat onward, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Shared static flag for FcmListenerService telling it this screen is open; onDestroy
        // clears it again.
        FcmListenerService.isHomeOpen = true;
        // The token is sent before the first load so the device_token cookie is already set for
        // the page request.
        sendToken(BudUtil.getShareValue(mContext, "USER_GCM"));
        loadUrl(url);

        // Below Android 6.0 storage permission is granted at install, so only newer releases are
        // asked, up front, before any PDF link is tapped.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !checkPermission()) { // 22이하는 요청을 할 필요가 없습니다.
            requestPermission();
        }
    }

    /**
     * Each call loads pageUrl and installs fresh clients that capture it, so the network retry
     * dialog can call this again with the same page.
     */
    public void loadUrl(final String pageUrl) {
        wb_home.loadUrl(pageUrl);

        wb_home.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("xxx", url);

                if (url.startsWith("cfm://m/event/")) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            startActivity(new Intent(mContext, Act_PdfView.class)
                                    .putExtra("pdfName", url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, "USER_ID") + "/resource/", "").trim().replace("/resource_views", "").trim()));
                        } else {
                            // On this tap only the permission request is made; the PDF screen is
                            // not started.
                            requestPermission(); // 권한 요청을 해줍니다.
                        }
                    } else {
                        startActivity(new Intent(mContext, Act_PdfView.class)
                                .putExtra("pdfName", url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, "USER_ID") + "/resource/", "").trim().replace("/resource_views", "").trim()));
                    }
                } else if (url.startsWith("cfm://exit")) { // 앱 종료
                    appEnd();
                } else if (url.startsWith("unsafe:cfm://link/")) { // 외부 public action view 호출
                    String link;
                    if (url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*")) {
                        link = url.replace("unsafe:cfm://link/", "").trim();
                    } else {
                        link = "http://".concat(url.replace("unsafe:cfm://link/", "").trim());
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // Binds the view intent to one browser package instead of letting the system
                    // choose a handler.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://link/")) { // 외부 public action view 호출
                    String link = url.replace("cfm://link/", "").trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://close")) { // 이전허용

                    // Only releases before Lollipop step back in web history here; newer ones
                    // ignore the link.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        wb_home.goBack();
                    }
                } else if (url.startsWith("cfm://testEvent")) {
                    // Opens code certification and finishes this screen, so back does not return
                    // here.
                    startActivity(new Intent(mContext, Act_CodeCertification.class));
                    finish();
                } else if (url.startsWith("cfm://showPopover")) {
                    // The class [||] matches a single pipe, so a double-pipe separator leaves
                    // empty pieces, which the loop drops. For example,
                    // showPopover/T||red||p.png||hi gives T, red, p.png and hi, in that order.
                    final String[] tmpContents = url.replace("cfm://showPopover/", "").trim().split("[||]");
                    final ArrayList<String> mStrings = new ArrayList<>();

                    for (String tmpContent : tmpContents) {
                        if (!tmpContent.equals("")) {
                            mStrings.add(tmpContent);
                        }
                    }

                    // With fewer than four pieces, get throws IndexOutOfBoundsException, which is
                    // only logged, and no photo screen opens.
                    try {
                        startActivity(new Intent(mContext, Act_PhotoView.class)
                                .putExtra("title", mStrings.get(0))
                                .putExtra("color", mStrings.get(1))
                                .putExtra("imageName", mStrings.get(2))
                                .putExtra("comment", mStrings.get(3)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("cfm://qa/sendOk") && !url.startsWith("cfm://close")) {
                    // 별도 처리 없음
                } else if (url.startsWith("cfm://eventRoom/")) {
                    // Stores everything after the prefix as USER_ROOM in shared values; the page
                    // itself does not navigate.
                    BudUtil.setShareValue(mContext, "USER_ROOM", url.replace("cfm://eventRoom/", ""));
                } else if (url.startsWith("https://maps.google.com/")) {
                    // Map links open in the map activity instead of the page.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (!url.startsWith("https://www.google.com/mps")) {
                    wb_home.loadUrl(url);
                }
                // Always true, so the WebView never navigates on its own and every load goes
                // through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar stays visible from page start until onPageFinished hides it.
                progress.setVisibility(View.VISIBLE);
            }
        });

        wb_home.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                // newProgress runs from 0 to 100 for the current load.
                progress.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                try {
                    // A console message of exactly 0 triggers a network check, and the dialog
                    // appears only when BudUtil reports no connection. Confirm reloads the page
                    // through loadUrl, and Cancel closes the activity.
                    if (consoleMessage.message().equals("0")) {

                        if (!BudUtil.getInstance().isNetworkConnected(mContext)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.title_no_internet))
                                    .setMessage(getString(R.string.msg_no_internet))
                                    .setPositiveButton("Confirm", (dialog, which) -> {
                                        loadUrl(pageUrl);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("Cancel", (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }).show();
                        }
                    } else {
                        Log.e("logs", consoleMessage.message());
                        // The text between the first pair of single quotes is taken as a URL, so a
                        // message like "open 'x maps y'" starts the map activity with x maps y. A
                        // message without a quote has no parts[1], and the exception falls back to
                        // default handling.
                        final String parts[] = consoleMessage.message().split("'");

                        if (parts[1].matches(".*maps.*")) {
                            startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", parts[1]));
                        } else {
                            return super.onConsoleMessage(consoleMessage);
                        }
                    }
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    return super.onConsoleMessage(consoleMessage);
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });


    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED; // 2가지의 정수를 가져가 정당한 값만 반환. (GRANTED : 허용, DENIED : 거부)
    }

    private void requestPermission() {
        // If the user has declined before, a toast points to the settings screen instead of asking
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext, "설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE); // 권한 요청시 뜨는 창을 생성합니다.
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back first steps through web history; only at its start does the quit dialog
                // appear, and its confirm ends the whole app.
                if (wb_home.canGoBack()) {
                    wb_home.goBack();
                } else {

                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.msg_finish))
                            .setPositiveButton("확인", (dialog, which) -> {
                                dialog.dismiss();
                                appEnd();
                            })
                            .setNegativeButton("취소", (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These methods run when page JavaScript calls them through the android object.
     */
    class AndroidBridge {
        @JavascriptInterface
        public void setKeyboardDown() {
            // The keyboard hiding is posted with zero delay so it runs later on the handler's
            // thread, not inside the script call. Nothing happens if no view has focus.
            final Handler handler = new Handler();

            handler.postDelayed(() -> {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FcmListenerService.isHomeOpen = false;
    }


    /**
     * Given to BudUtil as the CallVerCheck callback in sendToken. It shows at most one update
     * prompt per activity creation, and Confirm opens url in a viewing activity.
     */
    @Override
    public void callVerCheck(String url) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (dialog, which) -> dialog.dismiss());
        mBuilder.setPositiveButton("확인", (dialog, which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });

        if (!isCheck) {
            mBuilder.show();
            isCheck = true;
        }
    }

    private void sendToken(String gcm) { // GCM 값을 전송 하기 위한 메소드

        CookieManager cookieManager = CookieManager.getInstance();
        // Sets device_token=<token> for the page address; the flush, available from Lollipop,
        // writes the cookie store to storage right away.
        cookieManager.setCookie("http://cf2-front.service.example/#/event/", String.format("%s=%s;", "device_token", gcm));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
        // 토큰값 보내기
        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext, "USER_ID"), this);
    }

    /**
     * Moves the task to the back, finishes, then kills the whole process, so any other activities
     * and services in it end as well.
     */
    private void appEnd() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
