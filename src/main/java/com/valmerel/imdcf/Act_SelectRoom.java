/*
 * Offers three buttons whose handlers each open the code-certification screen and close this one.
 * A private method can instead ask the API for event data by the stored user id, save its color
 * under USER_COLOR and go to the home screen, or show a notice dialog if the call fails.
 */
package com.valmerel.imdcf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.valmerel.imdcf.util.BudUtil;
import com.valmerel.imdcf.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends ActionBarActivity {


    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);
        // The action bar color comes from the shared constant BudUtil.BtnRoomColor and must be a
        // string Color.parseColor accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
    }

    /**
     * The three handlers build identical intents, so which button was pressed passes nothing to
     * the next screen.
     */
    public void oneDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void twoDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void threeDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }


    /**
     * Finishing right after the start removes this screen from the back stack, so back from the
     * next screen does not return here.
     */
    final void goActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://cf2-api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.FULL).build();

        // Retrofit 1 delivers this callback on the Android main thread, so the success and failure
        // bodies can touch the UI directly.
        mAdapter.create(Imp_API.class).getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // The color is saved before navigation, so it is already stored when Act_Home
                // starts.
                BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                goActivity(new Intent(mContext, Act_Home.class));
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the screen stays open and only a dismissible dialog is shown.
                Log.e("aaa", error.getMessage());
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.soon))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }
}
