package com.galnodex.weatherwearfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import weatherservice.WeatherService;

/** Runs the app in Robolectric as a launch does, with the weather service replacement serving. */
public class Host {
    static HttpServer server;
    static PausedExecutorService background;

    /** Starts the replacement once per sandbox and points the app's service setting at it. */
    static void serve() throws Exception {
        if (server == null)
            server = WeatherService.start(new File("stubs/weatherservice/places.txt"));
        System.setProperty("weatherwear.service", "http://127.0.0.1:" + server.getAddress().getPort());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        WeatherModel.isInSettingsScreen = false;
    }

    /** Creates, starts and resumes WWFActivity, then lets its tasks and the splash time run. */
    static ActivityController<WWFActivity> launch() throws Exception {
        serve();
        ActivityController<WWFActivity> controller = Robolectric.buildActivity(WWFActivity.class).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        settle();
        return controller;
    }

    /** Runs the background tasks started so far and what they post back, until none is left. */
    static void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }
}
