package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void server() throws Exception {
        ApiServer.start();
    }

    @Test
    public void splashOpensGroupSelectionWithTheServersGroups() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GroupSelectActivity groups = Screen.next(splash);
        LinearLayout rows = groups.findViewById(R.id.layoutGroupMainItemContainer);
        Screen.await(() -> rows.getChildCount() == 3);
        String text = Screen.text(groups);
        assertTrue(text, text.contains("Downtown Campus\n") && text.contains("Westside Campus\n") && text.contains("Alumni\n"));
    }
}
