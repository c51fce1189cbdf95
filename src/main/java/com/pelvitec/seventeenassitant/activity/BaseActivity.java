/*
 * Common base for the app's fragment activities. On creation it locks portrait orientation,
 * removes the title bar and registers the activity with AppManager, and on destruction it asks
 * AppManager to finish it. Subclasses set their layout by resource id, and BaseActivity then calls
 * their initView. Touch dispatch drops rapid repeated presses.
 */
package com.pelvitec.seventeenassitant.activity;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;

import com.pelvitec.seventeenassitant.application.AppManager;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.LogUtil;
import com.pelvitec.seventeenassitant.utils.ToastTools;

import rx.Subscription;

public abstract class BaseActivity extends FragmentActivity {

    public static AlertDialog dialog;
    /**
     * Holds the most recent request subscription; LoginActivity overwrites it each time it starts
     * a request.
     */
    public Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This must run before any content is added, which holds here because subclasses call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initView runs right after the layout is inflated, so subclasses can look up views there;
        // the View-based setContentView overloads skip this hook.
        initView();
    }

    abstract public void initView();

    public void showToast(String text) {
        ToastTools.showToast(this, text);
    }

    public void showToast(int text) {
        ToastTools.showToast(this, getString(text));
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean b = false;
        // Only ACTION_DOWN is filtered. When CommonUtil reports a fast double click, that down
        // event is consumed without dispatch, while the gesture's later events still go through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtil.isFastDoubleClick()) {
                LogUtil.LogE(BaseActivity.class, "============isFastDoubleClick");
                b = true;
            } else {
                b = super.dispatchTouchEvent(ev);
            }
        } else {
            b = super.dispatchTouchEvent(ev);
        }
        return b;
    }


}
