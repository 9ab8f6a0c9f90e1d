/*
 * Forwards a broadcast to MainActivity only while the top activity of the frontmost task belongs
 * to "com.zensarel". The intent's action and its data URI's scheme-specific part are passed on as
 * the "action" and "package_uninstall" extras.
 */
package com.zensarel;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class LocalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String topPackageName;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the frontmost task, so index 0 is that task.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        topPackageName = componentInfo.getPackageName();

        if (topPackageName.equals("com.zensarel")) {
            String action = intent.getAction();
            // For a URI such as package:com.example.app, the extracted path is com.example.app.
            String path = intent.getData().getEncodedSchemeSpecificPart();

            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces the earlier value, so the intent carries NEW_TASK and CLEAR_TOP.
            // NEW_TASK is needed to start an activity from a receiver context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("package_uninstall", path);
            i.putExtra("action", action);
            context.startActivity(i);
        }
    }
}
