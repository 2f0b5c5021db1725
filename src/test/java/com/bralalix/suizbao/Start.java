/*
 * Runs as a plain program: main runs the launch test through JUnitCore, prints each failure's
 * trace and exits with 0 on success or 1 otherwise. launch starts StandIns, opens the activity the
 * package manager names as the launcher, lets the screens change for up to 3 s and prints what the
 * final screen shows.
 */
package com.bralalix.suizbao;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * The start: the stand-in servers and the broker, then the app's launcher activity as Android's
 * launcher opens it, followed until its screens settle; prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        StandIns.start();
        // Asking the package manager for the launch intent means whichever activity the manifest
        // marks as launcher is used.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity screen = AppHost.settle(AppHost.launch(launcher), 3000);
        System.out.println("Screen: " + AppHost.screen(screen));
    }
}
