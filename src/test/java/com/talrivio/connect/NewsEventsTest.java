/*
 * Covers the News tab (2) and the Events tab (3) in Main, and the NewsEventsDetail screen a row
 * opens. The tests check featured pages, striped rows, dates and thumbnails, the empty panel that
 * links to group selection, refreshes after a group change, calendar insert and share intents,
 * link and window handling in the detail WebView, and a news push. Each test reaches Main through
 * MainTest.start, and rows() switches tabs and waits for a given row count. The served items
 * depend on the saved groups: group 3 has two news items, 9 has none and 7 has one, while events
 * number four for 3 and 7 and two for 7 alone.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import apiserver.ApiServer;

/**
 * The news and events lists and their detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsEventsTest {
    /**
     * The Robolectric application cast to Globals, whose group refs choose the items served.
     */
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Every test talks to this local server.
        ApiServer.start();
    }

    /**
     * Switches to the tab and waits until its item container exists and holds exactly count rows,
     * then returns that container.
     */
    private static ViewGroup rows(Main main, int tab, int count) throws Exception {
        main.setCurrentTab(tab);
        Screen.await(() -> main.findViewById(R.id.layoutNewsEventsItemsContainer) != null
                && ((ViewGroup) main.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildCount() == count);
        return main.findViewById(R.id.layoutNewsEventsItemsContainer);
    }

    @Test
    public void newsShowsFeaturedPagesAndStripedRows() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        ViewGroup rows = rows(main, 2, 2);
        // The last request shows that the News tab uses getNewsFeed.
        assertTrue(ApiServer.getLastRequest().contains("apiMethod=getNewsFeed"));

        ViewPager pager = main.findViewById(R.id.vpNewsEventsFeatured);
        // One featured item gives one pager page and one bullet.
        assertEquals(1, pager.getAdapter().getCount());
        ViewGroup bullets = main.findViewById(R.id.layoutNewsEventsFeaturedBullets);
        assertEquals(1, bullets.getChildCount());
        String featured = Screen.text(main);
        // The featured page shows the long date "Monday, December 14, 2026", while the row below
        // shows the short "12/14/2026".
        assertTrue(featured, featured.contains("New library opens\nPosted Monday, December 14, 2026\n"));

        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        assertEquals("New library opens", Screen.text(first, R.id.lblNewsEventsItemHeadline));
        assertEquals("Posted 12/14/2026", Screen.text(first, R.id.lblNewsEventsItemDetailLine1));
        // News rows have no second detail line.
        assertEquals(View.GONE, first.findViewById(R.id.lblNewsEventsItemDetailLine2).getVisibility());
        // Rows alternate backgrounds: row 0 takes the even stripe and row 1 the odd.
        int even = main.getColor(R.color.TableStripeEven), odd = main.getColor(R.color.TableStripeOdd);
        assertEquals(even, ((ColorDrawable) first.findViewById(R.id.layoutNewsEventsItemWrap).getBackground()).getColor());
        assertEquals(odd, ((ColorDrawable) second.findViewById(R.id.layoutNewsEventsItemWrap).getBackground()).getColor());
        // A blank thumb shows the error image; a served one is loaded.
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgNewsEventsItemError).getVisibility());
        // The image view becomes visible only once the served thumbnail has loaded.
        Screen.await(() -> first.findViewById(R.id.imgNewsEventsItem).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) first.findViewById(R.id.imgNewsEventsItem)).getDrawable() != null);
    }

    @Test
    public void refreshFetchesAgainAndNoItemsOffersSettings() throws Exception {
        Main main = MainTest.start(globals, new int[]{3}, null);
        rows(main, 2, 2);
        // Group 9 has no news, and the fragment already shown is refreshed in place.
        globals.setGroupRef(new int[]{9});
        NewsEvents news = (NewsEvents) Screen.shown(main);
        news.refreshData();
        View panel = main.findViewById(R.id.layoutNoItemsAvailable);
        // The empty panel shows, the rows are cleared and the featured pager is hidden.
        Screen.await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildCount());
        assertEquals("There is no news for your groups yet.", Screen.text(panel, R.id.lblNoDataHeading));
        assertEquals(View.GONE, main.findViewById(R.id.vpNewsEventsFeatured).getVisibility());

        // The panel's button opens GroupSelectFragment inside Main.
        panel.findViewById(R.id.btnGroupsMain).performClick();
        Screen.later();
        assertTrue(Screen.shown(main) instanceof GroupSelectFragment);
    }

    @Test
    public void newDataReplacesTheRowsAndTheNoItemsPanel() throws Exception {
        globals.setGroupRef(new int[]{9});
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Main is built from the Intent that Splash started, so the controller is kept and can
        // pause and resume it later.
        ActivityController<Main> screen = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
        Main main = screen.get();
        main.setCurrentTab(2);
        Screen.await(() -> main.findViewById(R.id.layoutNoItemsAvailable) != null
                && main.findViewById(R.id.layoutNoItemsAvailable).getVisibility() == View.VISIBLE);
        View panel = main.findViewById(R.id.layoutNoItemsAvailable);

        // Refreshing with group 3 fills two rows and hides the empty panel again.
        globals.setGroupRef(new int[]{3});
        ViewGroup rows = main.findViewById(R.id.layoutNewsEventsItemsContainer);
        ((NewsEvents) Screen.shown(main)).refreshData();
        Screen.await(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        // The groups change elsewhere and the app comes back to this tab.
        globals.setGroupRef(new int[]{7});
        // With the flag set, the resume fetches again for group 7, and the wait lasts until the
        // first headline is that group's item.
        Main.refreshGroupContent = true;
        screen.pause().resume();
        Screen.await(() -> "Westside choir on tour".equals(Screen.text(rows.getChildAt(0), R.id.lblNewsEventsItemHeadline)));
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void eventsShowWhenAndFromToOrAllDay() throws Exception {
        // Groups 3 and 7 together give four events.
        Main main = MainTest.start(globals, new int[]{3, 7}, null);
        ViewGroup rows = rows(main, 3, 4);
        assertTrue(ApiServer.getLastRequest().contains("apiMethod=getEventsFeed"));
        // A timed event shows its date and then "From ... to ..." on the second line; the second
        // event is all day.
        assertEquals("When: 12/20/2026", Screen.text(rows.getChildAt(0), R.id.lblNewsEventsItemDetailLine1));
        assertEquals("From 06:00 PM to 08:30 PM", Screen.text(rows.getChildAt(0), R.id.lblNewsEventsItemDetailLine2));
        assertEquals("All Day Event", Screen.text(rows.getChildAt(1), R.id.lblNewsEventsItemDetailLine2));
        String featured = Screen.text(main);
        // The featured page joins the long date with the time range.
        assertTrue(featured, featured.contains("Winter concert\nSunday, December 20, 2026, 06:00 PM to 08:30 PM\n"));
    }

    @Test
    public void eventDetailAddsToTheCalendarAndShares() throws Exception {
        Main main = MainTest.start(globals, new int[]{3, 7}, null);
        ViewGroup rows = rows(main, 3, 4);
        // A tap opens the detail titled "Events", with the item's Id argument "201".
        rows.getChildAt(0).performClick();
        Screen.later();
        assertTrue(Screen.shown(main) instanceof NewsEventsDetail);
        assertEquals("Events", main.getTitle().toString());
        assertEquals("201", Screen.shown(main).getArguments().getString("Id"));

        // The insert targets Events.CONTENT_URI. The expected begin and end times are parsed here
        // with the default time zone, so they match only if the app does the same; a timed event
        // carries no all-day extra.
        main.findViewById(R.id.btnNewsEventsAddToCalendar).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        assertEquals(format.parse("12/20/2026 06:00 PM").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("12/20/2026 08:30 PM").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Winter concert", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));

        assertFalse(Screen.text(main).contains("Share\n"));
        WebView web = main.findViewById(R.id.wvNewsEventsDetail);
        // Share appears only once the page finishes loading, so onPageFinished is called directly
        // to trigger it.
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConstants.XMLResourceRootUrl);
        Screen.later();
        Screen.find(main, "Share").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share Intent comes wrapped in a chooser, and its text is the event's URL ending in
        // id 201.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.api-host.example/events/201", share.getStringExtra(Intent.EXTRA_TEXT));

        // A link with no app for its scheme, and a window opened without a tapped link.
        shadowOf(globals).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("tel:2175550101")));
        assertEquals(main.getString(R.string.error_unexpected_text), ShadowToast.getTextOfLatestToast());
        shadowOf(globals).checkActivities(false);
        // An UNKNOWN_TYPE hit result with no extra means no link was tapped, so onCreateWindow
        // declines and starts nothing.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, false, null));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        Screen.later();
        // The list is looked up again after back, because the tab's views were rebuilt.
        rows = main.findViewById(R.id.layoutNewsEventsItemsContainer);
        rows.getChildAt(1).performClick();
        Screen.later();
        main.findViewById(R.id.btnNewsEventsAddToCalendar).performClick();
        // The second event is all day, so its insert carries EXTRA_EVENT_ALL_DAY true.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }

    /**
     * Builds the smallest WebResourceRequest for calling shouldOverrideUrlLoading: a main-frame
     * GET with a user gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void anEventWithABadDateShowsTheErrorToast() throws Exception {
        // Group 7's second event has a date the app cannot read, so the calendar button shows the
        // error toast instead.
        Main main = MainTest.start(globals, new int[]{7}, null);
        ViewGroup rows = rows(main, 3, 2);
        rows.getChildAt(1).performClick();
        Screen.later();
        main.findViewById(R.id.btnNewsEventsAddToCalendar).performClick();
        assertEquals(main.getString(R.string.error_unexpected_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewsPushOpensThatItem() throws Exception {
        // A "news|102" push opens item 102 under the "News" title. The type is then cleared so it
        // is not handled again, and the action container stays hidden for news.
        Main main = MainTest.start(globals, new int[]{3}, "news|102");
        Screen.await(() -> Screen.shown(main) instanceof NewsEventsDetail);
        assertEquals("102", Screen.shown(main).getArguments().getString("Id"));
        assertEquals("News", main.getTitle().toString());
        assertEquals("", main.getNotificationType());
        assertEquals(View.GONE, main.findViewById(R.id.layoutViewActionContainer).getVisibility());
    }
}
