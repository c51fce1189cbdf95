/*
 * Asks the server for the latest version of the device type "Android". When the reply's status is
 * 0, it hands the update info to ApkDownloadTools, which decides what to show. The request runs on
 * the IO scheduler and the reply is handled on the main thread.
 */
package com.pelvitec.seventeenassitant.utils;

import android.content.Context;

import com.pelvitec.seventeenassitant.bean.ResultBean;
import com.pelvitec.seventeenassitant.bean.UpdateInfo;
import com.pelvitec.seventeenassitant.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查版本更新
 */
public class UpdateMeagerUtil {

    private Context mContext;

    public UpdateMeagerUtil(Context context) {
        mContext = context;
    }

    /**
     * @param showToast 用户主动检查时为true：已是最新版本时提示，当天也弹出可选更新
     */
    public void checkNewVersion(final boolean showToast) {
        Map<String, Object> requestContent = new HashMap<>();
        requestContent.put("device", "Android");
        // No loading dialog is shown, so the check stays quiet. A failure still produces
        // RxObserver's network toast.
        new HttpUtils().getPost("", false, mContext).version(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpUtils.RxObserver<ResultBean<UpdateInfo>>() {
                    @Override
                    public void onSuccess(ResultBean<UpdateInfo> response) {
                        // A null reply or a non-zero status is ignored without any message.
                        if (response != null && response.status == 0) {
                            ApkDownloadTools apkDownloadTools = new ApkDownloadTools(mContext);
                            apkDownloadTools.setShowToast(showToast);
                            // The second argument is the inverse of showToast. UpdateTest shows
                            // that an automatic check does not repeat an offer already made that
                            // day, while a user check does.
                            apkDownloadTools.setUpdateInfo(response.data, !showToast);
                        }
                    }
                });
    }
}
