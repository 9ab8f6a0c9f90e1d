/*
 * Keeps the application context and a main-thread Handler in static fields set in onCreate, then
 * starts Service with job id 1000. postToMain and startRadioService both depend on onCreate having
 * run first.
 */
package com.zensarel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zensarel.other.Service;

public class App extends Application {

    /**
     * Volatile so that threads other than the main thread see the values written in onCreate.
     */
    public static volatile Context appContext;
    public static volatile Handler mainHandler;

    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public static void startRadioService() {
        Intent intent = new Intent(appContext, Service.class);
        Service.enqueueWork(appContext, Service.class, 1000, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());
        startRadioService();
    }
}
