/*
 * Shows a loading overlay on an activity and fills its message and notice text views. It also
 * starts a RemoteRequest to apiUrl, whose result may replace the notice text. The close button
 * cancels the request and hides the overlay, and clicks on the overlay itself are consumed.
 */
package com.talderix.nyanberplace.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderix.nyanberplace.R;

import kotlin.Unit;

import remote.RemoteRequest;

public class ProgressOverlay {

    ProgressOverlay(Activity activity, String layoutText, String apiUrl, String matchWord) {
        TextView tvLoadingBarMessage = activity.findViewById(R.id.tvLoadingBarMessage);
        tvLoadingBarMessage.setText(layoutText);
        final TextView tvLoadingBarNotice = activity.findViewById(R.id.tvLoadingBarNotice);
        tvLoadingBarNotice.setText(activity.getString(R.string.toCleanService));

        // updateMessage posts the text change to the main looper, so the view is changed on the UI
        // thread whichever thread delivers the result.
        final RemoteRequest remoteRequest = new RemoteRequest(apiUrl, resultString -> updateMessage(matchWord, activity, layoutText, tvLoadingBarNotice, resultString));

        final LinearLayout llLoadingBar = activity.findViewById(R.id.llLoadingBar);
        final View btnCloseLoadingBar = activity.findViewById(R.id.btnCloseLoadingBar);
        btnCloseLoadingBar.setOnClickListener(it -> dismiss(remoteRequest, llLoadingBar, it));
        llLoadingBar.setOnClickListener(it -> ignoreClick(it));
        llLoadingBar.setVisibility(View.VISIBLE);
    }

    private static void setText2(TextView target, String setValue) {
        target.setText(setValue);
    }

    private static Unit updateMessage(String matchWord, Activity activity, String layoutText, TextView tvLoadingBarNotice, String resultString) {

        // The response replaces the notice only when it starts with matchWord. A null or
        // non-matching response shows preventingDuplicate formatted with layoutText instead. For
        // example, with matchWord "OK", the response "OK: done" is shown as is.
        final String notice = (resultString == null) || !resultString.startsWith(matchWord) ? activity.getString(R.string.preventingDuplicate, layoutText) : resultString;

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> setText2(tvLoadingBarNotice, notice));

        return null;
    }

    private static void dismiss(RemoteRequest remoteRequest, LinearLayout llLoadingBar, View view_) {
        remoteRequest.cancel();
        llLoadingBar.setVisibility(View.GONE);
    }

    // Consumes clicks so they do not reach the views behind the overlay.
    private static void ignoreClick(View view) {

    }
    public interface Callback{
        void onResult(String title, String url, String matchWord);
    }
}
