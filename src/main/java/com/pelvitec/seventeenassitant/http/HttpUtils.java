/*
 * getPost builds a new Retrofit client for AppApi on Urls.dynamicBaseUrl(), with Gson conversion
 * and RxJava call adapters. When asked, it first shows a non-cancelable loading dialog held in the
 * static BaseActivity.dialog. RxObserver passes each value to onSuccess and closes that dialog on
 * completion or error. On error it also shows the network-failure toast. Only one dialog reference
 * is kept, so closeDialog always acts on the most recently opened one.
 */
package com.pelvitec.seventeenassitant.http;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.activity.BaseActivity;
import com.pelvitec.seventeenassitant.application.MyApplicaion;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.utils.ToastTools;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observer;

/**
 * Builds AppApi on the current server, optionally behind a loading dialog that RxObserver closes.
 */
public class HttpUtils {

    public AppApi getPost(String message, boolean showDialog, Context context) {
        if (showDialog) {
            // A dialog still open from an earlier request is closed before the shared reference is
            // replaced, so it is not left on screen with nothing pointing to it.
            closeDialog();
            // An empty or null message falls back to the default loading text.
            BaseActivity.dialog = new AlertDialog.Builder(context)
                    .setMessage(TextUtils.isEmpty(message) ? "加载中..." : message)
                    .setCancelable(false)
                    .create();
            BaseActivity.dialog.show();
        }
        // A new Retrofit instance is built on every call, so the base URL is read again each time.
        return new Retrofit.Builder()
                .baseUrl(Urls.dynamicBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(AppApi.class);
    }

    private static void closeDialog() {
        if (BaseActivity.dialog != null && BaseActivity.dialog.isShowing()) {
            BaseActivity.dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so a repeated close does
        // nothing.
        BaseActivity.dialog = null;
    }

    public static abstract class RxObserver<T> implements Observer<T> {

        public abstract void onSuccess(T t);

        @Override
        public void onNext(T t) {
            onSuccess(t);
        }

        @Override
        public void onCompleted() {
            // onCompleted follows onNext, so the dialog stays up while onSuccess handles the
            // result.
            closeDialog();
        }

        @Override
        public void onError(Throwable e) {
            closeDialog();
            ToastTools.showToast(MyApplicaion.getContext(), MyApplicaion.getContext().getString(R.string.net_ungelivable_tip));
        }
    }
}
