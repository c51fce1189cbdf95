/*
 * Compares a server version record with the installed version, offers the update in a dialog,
 * downloads the APK on a background thread, and opens the installer. setUpdateInfo decides whether
 * to prompt. The OK button calls showDownloadDialog, which shows a blocking progress dialog for a
 * forced update and a progress notification otherwise; downloadNewApk then starts the thread. The
 * thread reports through mHandler messages, so dialogs, notifications and installing run on the
 * handler's thread, while progress, thread and interceptFlag are shared by both threads. A
 * finished file is installed only if its package name and signatures match the installed app.
 */
package com.pelvitec.seventeenassitant.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

public class ApkDownloadTools {
    private static final String TAG = "ApkDownloadTools";

    private Context mContext;
    private String path;
    /**
     * The update prompt; DOWN_ERROR shows it again, and a forced download can only start from its
     * OK button, so it is set by then.
     */
    private AlertDialog dialog;

    /**
     * Non-null only while the forced-update progress dialog exists; DOWN_UPDATE uses its null
     * value to send progress to the notification instead.
     */
    private ProgressBar mProgress;

    /**
     * Non-null only for a forced update; the handler uses it to choose between dialog and
     * notification handling.
     */
    private Dialog downloadDialog;

    /**
     * Ends the download loop once true; the thread sets it at end of stream, and setUpdateInfo
     * resets it to false.
     */
    private boolean interceptFlag = false;
    /**
     * When true, setUpdateInfo tells the user that no newer version exists; false by default.
     */
    private boolean showToast = false;

    /**
     * Message codes sent from the download thread to mHandler; the handler also sends
     * DOWN_UPDATE_NOTIFICATION to itself when no progress bar exists.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_UPDATE_NOTIFICATION = 11;
    private static final String savePath = FileUtils.getUpdateSavePath();
    /**
     * Every download writes to this same file, overwriting the previous one, and setUpdateInfo
     * deletes it by this name.
     */
    private static final String saveFileName = savePath + "muxie.apk";

    // 通知栏
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews contentView;

    private PendingIntent pendingIntent;

    /**
     * Percentage written by the download thread and read by the handler when a DOWN_UPDATE message
     * arrives.
     */
    private int progress;
    /**
     * The running download thread, or null; showDownloadDialog starts a download only when it is
     * null, and the finish, error and cancel paths clear it.
     */
    private Thread thread = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread with a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    } else {
                        // With no forced-update progress bar, the progress is passed on as a
                        // notification update.
                        mHandler.sendEmptyMessage(DOWN_UPDATE_NOTIFICATION);
                    }
                    break;
                case DOWN_OVER:
                    // Clearing the thread lets a later showDownloadDialog start a new download.
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }

                    File downloadedApk = new File(saveFileName);
                    // A file that fails the signature check is deleted and handled as a failed
                    // download instead of being installed.
                    if (!isSignedLikeInstalledApp(downloadedApk)) {
                        downloadedApk.delete();
                        mHandler.sendEmptyMessage(DOWN_ERROR);
                        break;
                    }

                    // Only a notification-based download switches the notification to a finished
                    // state; tapping it opens the installer for the saved file and removes the
                    // notification.
                    if (downloadDialog == null) {
                        if (notification != null) {
                            File apkfile = new File(saveFileName);
                            Uri uri = Uri.fromFile(apkfile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.contentIntent = pendingIntent;
                            notification.defaults = Notification.DEFAULT_SOUND;

                            contentView.setTextViewText(R.id.notificationPercent, mContext.getString(R.string.down_sucess));
                            notification.contentView = contentView;
                            notificationManager.notify(R.layout.notification_item, notification);
                        }
                    }
                    // The installer is also started directly, in both forced and notification
                    // modes.
                    installApk();
                    break;
                case DOWN_ERROR:
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }

                    // The notification, if one exists, is switched to a failed state that the user
                    // can dismiss.
                    if (notification != null) {
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        contentView.setTextViewText(R.id.notificationPercent, mContext.getString(R.string.down_fail));
                        notification.contentView = contentView;
                        notificationManager.notify(R.layout.notification_item, notification);
                    }
                    // A forced update has no notification: its progress dialog closes, the
                    // failure is shown and the update dialog returns, so the download can be retried.
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                        mProgress = null;
                        ToastTools.showToast(mContext, mContext.getString(R.string.down_fail));
                        dialog.show();
                    }
                    break;
                case DOWN_UPDATE_NOTIFICATION:
                    // Does nothing when no notification has been created.
                    if (notification != null) {
                        contentView.setTextViewText(R.id.notificationPercent, progress + "%");
                        contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
                        notification.contentView = contentView;
                        notificationManager.notify(R.layout.notification_item, notification);
                    }
                    break;

            }
        }

    };

    /**
     * The context is used for dialogs, notifications, preferences and starting the installer;
     * AlertDialog needs an Activity context.
     */
    public ApkDownloadTools(Context c) {
        this.mContext = c;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * 设置更新信息
     *
     * @param updateInfo 更新信息
     */
    public void setUpdateInfo(UpdateInfo updateInfo, boolean isRequested) {
        // The reset lets a new download loop run after an earlier one ended at end of stream.
        interceptFlag = false;
        if (updateInfo != null) {
            // When the server version is not newer, the saved APK and its folder are removed;
            // f.delete() only succeeds if the folder is then empty.
            if (updateInfo.versionCode <= CommonUtil.getVersionCode(mContext)) {
                File f = new File(savePath);
                if (f.exists()) {
                    new File(saveFileName).delete();
                    f.delete();
                }
                if (showToast) {
                    ToastTools.showToast(mContext, "当前已是最新版本，无需升级");
                }
            } else {
                path = updateInfo.addr;
                // A forced update prompts on every check, without the once-a-day rule.
                if (updateInfo.forceUpdate == 1) {
                    showUpdateDialog(updateInfo.updateContent, true);
                } else {
                    String prevUpdateDate = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_UPDATE_TIME, "");

                    // Non-forced prompts follow a stored yyyy-MM-dd date. Example: if the stored
                    // date is today, isRequested true shows nothing and false shows the dialog. If
                    // the stored date is older or empty, today's date is saved and the dialog is
                    // shown.
                    if (prevUpdateDate.equals(CommonUtil.date2String(new Date(), "yyyy-MM-dd"))) {
                        LogUtil.LogI(ApkDownloadTools.class, "SpInfo.KEY_UPDATE 今天已经检查更新");

                        if (!isRequested) {
                            showUpdateDialog(updateInfo.updateContent, false);
                        }
                    } else {

                        SharedPreferencesUtil.getInstance().putString(SharedPreferencesUtil.KEY_UPDATE_TIME, CommonUtil.date2String(new Date(), "yyyy-MM-dd"));

                        // 弹出
                        showUpdateDialog(updateInfo.updateContent, false);
                    }
                }
            }
        }
    }


    /**
     * 显示更新提示对话框
     *
     * @param isForcedUpdate 是否强制更新
     */
    private void showUpdateDialog(String updateContent, final boolean isForcedUpdate) {
        // Each call creates a new dialog and stores it in dialog, so only the latest prompt can be
        // shown again after a failed download.
        View v = LayoutInflater.from(mContext).inflate(R.layout.pop_normal, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText("更新提示");
        TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(updateContent)) {
            tvContent.setText(Html.fromHtml(updateContent));
        }
        TextView okTv = (TextView) v.findViewById(R.id.tv_ok);
        TextView cancelTv = (TextView) v.findViewById(R.id.tv_cancel);
        View vLine = v.findViewById(R.id.v_line);
        okTv.setText("立即更新");
        cancelTv.setText("取消");
        // In forced mode there is no cancel button, and with setCancelable(false) the prompt can
        // only be left by starting the download.
        cancelTv.setVisibility(isForcedUpdate ? View.GONE : View.VISIBLE);
        vLine.setVisibility(isForcedUpdate ? View.GONE : View.VISIBLE);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog(isForcedUpdate);
                dialog.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示下载提示对话框
     */
    private void showDownloadDialog(boolean isForcedUpdate) {
        // Forced mode shows a non-cancelable progress dialog whose bar receives DOWN_UPDATE
        // progress.
        if (isForcedUpdate) {
            AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null); // 构造软件下载对话框
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            downloadDialog = downloadBuilder.setTitle("软件版本更新").setView(v).setCancelable(false).create();
            downloadDialog.show();
        }

        // If a download is already running, no second thread starts; a notification is created
        // only when there is no progress dialog.
        if (thread == null) {
            if (downloadDialog == null) {
                createNotification();
            }
            downloadNewApk(); // 开始下载新版本apk
        }
    }

    /**
     * 下载新版本apk
     */
    public void downloadNewApk() {
        // If external storage is not mounted, no thread starts and no message is sent, so any
        // dialog or notification already shown stays as it is.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            thread = new Thread() {

                @Override
                public void run() {
                    try {
                        // path holds the addr of the last newer UpdateInfo; a null or malformed
                        // value throws here and is reported as DOWN_ERROR.
                        URL url = new URL(path);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File file = new File(savePath);
                        // setUpdateInfo may have deleted the folder, so it is created again before
                        // writing.
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        FileOutputStream fos = new FileOutputStream(new File(saveFileName));
                        int count = 0;
                        byte buf[] = new byte[1024];
                        int tempProgress = 0;

                        // Reads 1,024-byte chunks until end of stream, the flag or an interrupt;
                        // only end of stream sends DOWN_OVER, so an interrupted download ends
                        // without any message.
                        do {
                            int numread = is.read(buf);
                            if (numread < 0) {
                                interceptFlag = true;
                                mHandler.sendEmptyMessage(DOWN_OVER);
                                break;
                            }
                            count += numread;
                            // Example: 51,200 of 1,024,000 bytes gives 5. If the server sends no
                            // length, getContentLength returns -1, the result is negative, and no
                            // DOWN_UPDATE is sent.
                            progress = (int) ((float) count / length * 100);
                            // A message is posted only when progress rises past its last posted
                            // value, so a normal download sends at most one message per percent.
                            if (progress > tempProgress) {
                                tempProgress = progress;
                                mHandler.sendEmptyMessage(DOWN_UPDATE);
                            }
                            fos.write(buf, 0, numread);
                        } while (!interceptFlag && !isInterrupted());
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while connecting, reading or writing is reported to the
                        // handler as DOWN_ERROR.
                        mHandler.sendEmptyMessage(DOWN_ERROR);
                    }
                }
            };
            thread.start();
        }
    }

    public void createNotification() {
        // Posts an ongoing notification with a custom layout showing 0%. The layout id also serves
        // as the notification id, so later notify and cancel calls with it act on this same
        // notification.
        notification = new Notification(R.mipmap.ic_launcher,
                mContext.getString(R.string.app_name) + mContext.getString(R.string.is_downing),
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT; //Notification.FLAG_ONGOING_EVENT = 0x00000002 ;
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, mContext.getString(R.string.app_name) + mContext.getString(R.string.is_downing));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);
    }

    public void cancelNotification() {
        // The interrupt stops the download loop after the current read returns, without sending
        // DOWN_OVER or DOWN_ERROR; clearing thread lets a new download start.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

        // The cancel runs 100 ms later on the handler's thread, after messages already queued
        // ahead of it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (notificationManager != null) {
                    notificationManager.cancel(R.layout.notification_item);
                }
            }
        }, 100);
    }

    /**
     * Reads the archive's package name and signatures without installing it. It accepts the file
     * only if it names this app's package, has at least one signature, and has a signature array
     * equal to the installed app's, element by element in order. An unreadable archive gives null
     * and returns false, and so does a failed lookup of the installed package.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk() {
        File apkfile = new File(saveFileName);
        // Checked again here, so no path reaches the installer without the signature check.
        if (!apkfile.exists() || !isSignedLikeInstalledApp(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

}
