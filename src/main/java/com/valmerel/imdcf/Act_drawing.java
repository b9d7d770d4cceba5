/*
 * Shows the result of a drawing, using the "isWinner" and "msg" intent extras. The exact string
 * "true" selects the win image, a blue background and a button that asks for confirmation before
 * closing. Any other value selects the lose image, a red background and a button that closes at
 * once. The window can appear over the lock screen, and both extras are removed when the activity
 * is destroyed.
 */
package com.valmerel.imdcf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Act_drawing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String isWinner = getIntent().getStringExtra("isWinner");

        ImageView iv_isWinner = (ImageView)findViewById(R.id.iv_isWinner);
        Button bt_close = (Button)findViewById(R.id.bt_close);
        TextView tv_msg = (TextView)findViewById(R.id.tv_msg);

        tv_msg.setText(getIntent().getStringExtra("msg"));

        // Only the exact lower-case "true" counts as a win; "TRUE" or "yes" gets the lose layout.
        if (isWinner.equals("true")) {
            iv_isWinner.setBackgroundColor(Color.parseColor("#0000ff"));
            iv_isWinner.setImageResource(R.mipmap.win);

            // An ARGB value of 0 makes the button background fully transparent.
            bt_close.setBackgroundColor(0);
            bt_close.setText("당첨자 확인");
            bt_close.setTextColor(Color.WHITE);

            bt_close.setOnClickListener(v -> {
                new AlertDialog.Builder(Act_drawing.this)
                        .setMessage(getString(R.string.msg_drawing))
                        .setPositiveButton("확인", (dialog, id) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setNegativeButton("취소", (dialog, id) -> dialog.dismiss())
                        .show();
            });

        } else {
            iv_isWinner.setBackgroundColor(Color.parseColor("#ff0000"));
            iv_isWinner.setImageResource(R.mipmap.lose);

            bt_close.setBackgroundColor(Color.WHITE);
            bt_close.setTextColor(Color.BLACK);
            bt_close.setText("닫기");
            bt_close.setOnClickListener(v -> {
                finish();
            });
        }



    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both extras are removed once the activity is destroyed.
        getIntent().removeExtra("msg");
        getIntent().removeExtra("isWinner");
    }
}
