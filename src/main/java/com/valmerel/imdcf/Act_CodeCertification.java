/*
 * Checks an event code typed by the user against the event API and, if the server knows it, stores
 * the session and moves on to the home screen. The confirm button passes the trimmed text to
 * sendServerEvent. That method builds a Retrofit client and asks for the event asynchronously. The
 * success callback writes USER_ID and USER_COLOR and then opens Act_Home, while the failure
 * callback only shows a dialog.
 */
package com.valmerel.imdcf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.valmerel.imdcf.util.BudUtil;
import com.valmerel.imdcf.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Event code entry: a code that the server knows becomes USER_ID and opens Act_Home.
 */
public class Act_CodeCertification extends AppCompatActivity {

    private Context mContext;
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_certification);
        mContext = this;

        et_code = (EditText) findViewById(R.id.et_code);
        // Surrounding spaces are trimmed, so " nif2018 " is sent as "nif2018".
        findViewById(R.id.bt_confirm).setOnClickListener(v -> sendServerEvent(et_code.getText().toString().trim()));
    }

    private void sendServerEvent(String code) {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://cf2-api.example:8000")
                .setErrorHandler(new ResultApiErrorHandler(mContext))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        // Nothing is stored on the failure path, so an unknown code leaves the saved values as
        // they were.
        mAdapter.create(Imp_API.class).getEventId(code, new Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // Both values are written before Act_Home starts, because screens such as the
                // notice page build their URLs from USER_ID. Calling finish() keeps the back key
                // from returning to code entry.
                BudUtil.setShareValue(mContext, "USER_ID", code);
                BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                startActivity(new Intent(mContext, Act_Home.class));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.notCode))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }
}
