/*
 * Splash screen that obtains the FCM registration token, stores it under "USER_GCM" and then asks
 * the server for the event before opening Act_Home. When no token exists yet, it registers a local
 * receiver for the "tokenReceiver" action, which FcmInstanceIDListenerService sends on refresh.
 * The receiver stores the token, unregisters itself and makes the same server call. The contacts
 * permission request runs alongside this and does not wait for the token. sendServerEvent needs a
 * network connection; when offline it shows a dialog that either retries or closes the splash.
 */
package com.valmerel.imdcf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.imdcf.util.BudUtil;
import com.valmerel.imdcf.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
    /////////////////////////////////////////////////////////////////////////
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private Context mContext;
    /////////////////////////////////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);


        // Kept as a field so the anonymous receiver and the Retrofit callback can reach this
        // activity.
        mContext = this;


        // getToken returns null until the instance ID has been generated, so the null branch waits
        // for the refresh broadcast instead.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token==null){
            // The action string must match the one FcmInstanceIDListenerService broadcasts, or the
            // token never arrives here.
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        }else {
            BudUtil.setShareValue(mContext, "USER_GCM", token);
            sendServerEvent(mContext);
        }


        // Requested on every launch, whichever token branch ran; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);

    }  // End onCreate Function

    /////////////////////////////////////////////////////////////////////////

    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        // Runs only while registered, which is when onCreate found no token.
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            // A broadcast without a token is ignored and the receiver stays registered for the
            // next one.
            if (token!=null){
                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e("Act_Splash", "token received");
                // Unregistering before the server call means a later token refresh cannot start a
                // second request and a second Act_Home.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                sendServerEvent(mContext);
            }
        }
    };


    /**
     * Asks again only when contacts access is not granted and the system reports that no rationale
     * needs to be shown; the rationale branch does nothing.
     */
    private void requestPermissionDenial(){

        // 연락처 권한이 있는지 확인 한다.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);


        // 권한이 없는 경우 사용자에게 요청하여 권한을 얻는다.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            // 사용자에게 권한을 요청한 적이 있는지 검사
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {

            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults can be empty when the request is interrupted, so the length check
            // guards index 0; a grant does nothing and a denial only shows a long toast.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS : {
                // 요청한 권한을 허용한 경우
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }

                // 권한을 허용하지 않은 경우
                else{
                    Toast.makeText(getApplicationContext(), "자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다", Toast.LENGTH_LONG).show();
                }
                // Other request codes fall through the switch with no action.
                return;
            }

        }
    }



    /**
     * A new RestAdapter is built on each call, and only when BudUtil reports a network connection.
     */
    private void sendServerEvent(Context mContext){
        if(BudUtil.getInstance().isNetworkConnected(mContext)){
            RestAdapter mAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://cf2-api.example:8000")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();

            Imp_API service = mAdapter.create(Imp_API.class);

            service.getEventId("nif2018", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // Success stores the fixed event id as USER_ID and the server's color as
                    // USER_COLOR, then replaces the splash with Act_Home; finish keeps the splash
                    // off the back stack.
                    BudUtil.setShareValue(mContext, "USER_ID","nif2018");
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d("Act_Splash", event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {

                    // Failure only shows a dialog; the splash stays open and no retry is made.
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            })
                            .show();

                }
            });

        }else{
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.title_no_internet))
                    .setMessage(getString(R.string.msg_no_internet))
                    .setPositiveButton("Confirm", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Retrying calls this method again, so while still offline the user gets a
                        // new dialog each time until connected or cancelled.
                        sendServerEvent(mContext);
                    })
                    .setNegativeButton("Cancel", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Cancel closes the splash without any event setup.
                        finish();
                    })
                    .show();
        }
    }




}
