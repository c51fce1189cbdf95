/*
 * Exercises the version check that WebViewActivity triggers on start, against a backend offering
 * version 11 and serving bytes from the build as the download. An offer of the same version shows
 * no dialog, and shows a toast only on a user check. An optional offer shows a cancelable dialog,
 * records the date, and is offered again that day only on a user check; its download reports
 * failure in a notification. A forced offer hides cancel and cannot be dismissed, and its progress
 * dialog closes with the failure toast and starts nothing. In both cases no APK is left behind.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitec.seventeenassitant.activity.WebViewActivity;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.FileUtils;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;
import com.pelvitec.seventeenassitant.utils.UpdateMeagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The version check's request runs on the calling thread here, so each check has answered when it returns. */
public class UpdateTest extends AppTestBase {

    private WebViewActivity shell;

    @Before
    public void offerAnUpdate() throws Exception {
        // Routes the IO scheduler to the calling thread so each request finishes synchronously.
        // The hook is global, so it is reset after every test.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // External storage is reported as mounted for the update folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One above the app's version code of 10, so an update is offered.
        backend.offeredVersionCode = 11;
        // The packaged resources file from the build is served as the update body.
        backend.archive = Files.readAllBytes(Paths.get("target/resources.ap_"));
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    private AlertDialog start() throws Exception {
        shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The dialog appears only after the check has answered, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noDialogWithoutANewerVersionAndTheToastOnlyWhenAsked() throws Exception {
        // Equal to the installed code, so no update is offered.
        backend.offeredVersionCode = 10;
        shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Runs pending main-thread work, so any dialog or toast would already have appeared.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A user check reports being up to date through a toast and shows no dialog.
        new UpdateMeagerUtil(shell).checkNewVersion(true);
        waitFor(() -> "当前已是最新版本，无需升级".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceADayAndDownloadsWithANotification() throws Exception {
        AlertDialog dialog = start();
        assertEquals("修复已知问题", text(dialog, R.id.tv_content));
        assertEquals("立即更新", text(dialog, R.id.tv_ok));
        assertEquals("取消", text(dialog, R.id.tv_cancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_line).getVisibility());
        // The offer date is stored as yyyy-MM-dd. Today's date here is what stops a second
        // automatic offer.
        assertEquals(CommonUtil.date2String(new Date(), "yyyy-MM-dd"),
                SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_UPDATE_TIME, ""));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());

        // A same-day automatic check shows nothing new, so the latest dialog is still the first
        // one.
        new UpdateMeagerUtil(shell).checkNewVersion(false);
        ShadowLooper.idleMainLooper();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // A user check offers the update again regardless of the stored date.
        new UpdateMeagerUtil(shell).checkNewVersion(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        NotificationManager manager = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the notification exists and its percent label shows the download-failed
        // text.
        waitFor(() -> notificationView(manager) != null && shell.getString(R.string.down_fail)
                .equals(((TextView) notificationView(manager).findViewById(R.id.notificationPercent)).getText().toString()));
        View view = notificationView(manager);
        // Progress reaches 100 even though the download ends in failure. The title is the app name
        // followed by the downloading text.
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress());
        assertEquals(shell.getString(R.string.app_name) + shell.getString(R.string.is_downing),
                ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString());
        // No APK remains in the update folder.
        assertFalse(new File(FileUtils.getUpdateSavePath(), "muxie.apk").exists());
    }

    /** The download notification as it shows, or null before there is one. */
    private View notificationView(NotificationManager manager) {
        // The notification is looked up by the notification layout's id, which the download uses
        // as its notification id.
        Notification notification = shadowOf(manager).getNotification(R.layout.notification_item);
        // Inflates the RemoteViews into a view so its text and progress can be read.
        return notification == null ? null : notification.contentView.apply(shell, new FrameLayout(shell));
    }

    @Test
    public void aForcedUpdateCannotBeCancelledAndDownloadsBehindAProgressDialog() throws Exception {
        // Makes the offer mandatory.
        backend.forceUpdate = 1;
        AlertDialog dialog = start();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.v_line).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.tv_ok).performClick();
        // Tapping update opens a separate download dialog with a progress bar.
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        assertEquals("软件版本更新", shadowOf(download).getTitle().toString());
        ProgressBar progress = download.findViewById(R.id.progress);
        File apk = new File(FileUtils.getUpdateSavePath(), "muxie.apk");
        // The forced offer is still showing once the download has failed and the file is gone.
        waitFor(() -> progress.getProgress() == 100 && !apk.exists() && dialog.isShowing());
        // No activity is started after the failed download.
        assertNull(shadowOf(shell).getNextStartedActivity());
        assertFalse(download.isShowing());
        assertEquals(shell.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
    }
}
