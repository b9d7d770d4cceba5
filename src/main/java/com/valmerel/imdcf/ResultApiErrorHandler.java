/*
 * Retrofit error handler that tries to read the failed response body as ResultAPI_Error. If that
 * works, it shows the status code and message in a short toast; otherwise it shows a fixed
 * connection-failure toast. Toasts are posted to the main looper. The RetrofitError passed in is
 * returned unchanged, so the caller's failure path still receives it.
 */
package com.valmerel.imdcf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ResultApiErrorHandler implements ErrorHandler {
    private Context mContext;

    public ResultApiErrorHandler(Context context) {
        mContext = context;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {

        try {
            final ResultAPI_Error errorResponse = (ResultAPI_Error) cause.getBodyAs(ResultAPI_Error.class);
            // Toasts must be shown from the main thread, and handleError can run on a background
            // thread, so the toast is posted to the main looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {
                try {

                    // If errorResponse is null, this line throws a NullPointerException, and the
                    // catch below shows the fallback toast.
                    Toast.makeText(mContext, "statusCode:" + errorResponse.statusCode + "message:" + errorResponse.message, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show();
                }
            }, 0);


        } catch (RuntimeException e) {
            // Reached when getBodyAs throws, for example when the body cannot be converted; the
            // same fallback toast is posted to the main thread.
            Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.postDelayed(() -> {
                Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show();
            }, 0);
        }

        return cause;
    }
}
