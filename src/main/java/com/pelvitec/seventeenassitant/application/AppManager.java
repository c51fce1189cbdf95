/*
 * Keeps one process-wide stack of activities. addActivity pushes an activity, finishActivity
 * removes and finishes one, and appExit drains the stack from the top.
 */
package com.pelvitec.seventeenassitant.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the app's open activities, so that the app can close them all when it exits.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * synchronized makes the lazy creation happen once, even when it is first called from several
     * threads.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing is only removed from the stack, not finished a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void appExit(Context context) {
        // Each pass removes the top entry through finishActivity, so the loop ends. An activity
        // added twice is removed once per pass.
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }
}
