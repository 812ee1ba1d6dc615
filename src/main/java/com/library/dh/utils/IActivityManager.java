/*
 * Keeps a stack of activities pushed by callers, created on first push. Callers can finish and
 * remove one entry, or read the newest and oldest entries.
 */
package com.library.dh.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理类
 */

public class IActivityManager {

    private static IActivityManager INSTANCE = null;
    /**
     * Activity队列
     */
    private Stack<Activity> activityStack;

    private IActivityManager() {
    }

    public static IActivityManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new IActivityManager();
        return INSTANCE;
    }

    /**
     * Activity入栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null)
            activityStack = new Stack<Activity>();
        activityStack.add(activity);
    }

    /**
     * Activity出栈
     */
    public void popActivity(Activity activity) {
        // Nothing happens, not even finish, when the stack is empty or was never created, or when
        // activity is null. The activity is removed wherever it sits, not only from the top.
        if (activityStack != null && activityStack.size() > 0) {
            if (activity != null) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 返回栈顶Activity
     */
    public Activity lastActivity() {
        Activity activity = null;
        if (activityStack != null && activityStack.size() > 0) {
            // The top is the most recently pushed activity; both getters return null when nothing
            // is stacked.
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * 返回栈底Activity
     */
    public Activity firstActivity() {
        Activity activity = null;
        if (activityStack != null && activityStack.size() > 0) {
            activity = activityStack.firstElement();
        }
        return activity;
    }
}
