package com.talrivio.connect;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/**
 * The app's start, not a test: runs Splash in Robolectric against the stand-in server and
 * prints what the screen it opens shows (README: mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Activity screen = Screen.next(splash);
        for (int i = 0; i < 40; i++) {
            Screen.later();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.println("" + screen.getTitle());
        System.out.print(Screen.text(screen));
    }
}
