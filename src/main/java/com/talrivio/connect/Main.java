/*
 * Hosts the tab bar, a content area and an alert banner. Each tab keeps a stack of fragments with
 * a parallel stack of titles: setCurrentTab creates a tab's root screen on its first visit,
 * pushFragments and popFragments move within the current tab, and all three go through
 * showFragment, which swaps the content and resets the share item. A push notification's "type|id"
 * category, read in onCreate, picks the starting tab, and fragments read and clear it through the
 * getters. checkGlobalAlerts fetches the alert at start and can be called again later.
 */
package com.talrivio.connect;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

/**
 * The main screen: six tabs, each with its own stack of fragments, the action bar with the
 * title and the share item, and the global alert banner.
 */
public class Main extends AppCompatActivity {

    /**
     * Set when the chosen groups change, so the next list shown fetches its content again.
     */
    public static boolean refreshGroupContent = false;
    /**
     * Set in onCreate, so it is null until a Main has been created.
     */
    public static Typeface myriadTypeface;

    /**
     * TABS and TAB_TITLES are parallel, and the tab index also picks the root fragment in
     * setCurrentTab, so all three must be changed together.
     */
    private static final String[] TABS = {AppConstants.WebsiteTabGroup, AppConstants.LocationsTabGroup,
            AppConstants.NewsTabGroup, AppConstants.EventsTabGroup, AppConstants.ContactsTabGroup,
            AppConstants.SettingsTabGroup};
    private static final String[] TAB_TITLES = {"Website", "Locations", "News", "Events", "Contacts", "Settings"};

    /**
     * Keyed by tab. Each pair of stacks grows and shrinks together, so a fragment and its title
     * always share an index.
     */
    private final HashMap<String, Stack<Fragment>> fragmentStacks = new HashMap<>();
    private final HashMap<String, Stack<String>> titleStacks = new HashMap<>();
    private String currentTab;
    private LinearLayout layoutMainTabs;
    private TextView lblMainAlert;
    /**
     * Kept so that showAlert can display the last message fetched.
     */
    private String alertMessage = "";

    private MenuItem shareItem;
    private boolean shareButtonVisible = false;
    private MenuItem.OnMenuItemClickListener shareListener;

    /**
     * Empty when the app was not opened from a notification; resetNotificationTypes sets them back
     * to this.
     */
    private String notificationType = "";
    private String notificationTypeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are rebuilt from the tab stacks, not restored.
        super.onCreate(null);
        setContentView(R.layout.main);
        myriadTypeface = FontClass.Myriad(this);

        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, PushHandler.class);

        // The push category reads "type|id", e.g. "news|42".
        String category = getIntent().getStringExtra("nhCategory");
        // Example: "news|42" gives type "news" and id "42". Only the first "|" splits, so "a|b|c"
        // gives id "b|c"; a category without "|" leaves both values empty.
        if (getIntent().getBooleanExtra("nhLoaded", false) && category != null && category.contains("|")) {
            notificationType = category.substring(0, category.indexOf("|"));
            notificationTypeId = category.substring(category.indexOf("|") + 1);
        }

        lblMainAlert = findViewById(R.id.lblMainAlert);
        lblMainAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert details go on top of whichever tab is current, so back returns to that
                // tab's previous screen.
                pushFragments(currentTab, "Alert", new AlertDetails(), true, true);
            }
        });

        layoutMainTabs = findViewById(R.id.layoutMainTabs);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stacks are created for every tab before any tab is selected, because setCurrentTab and
        // pushFragments look them up without null checks.
        for (int i = 0; i < TABS.length; i++) {
            fragmentStacks.put(TABS[i], new Stack<Fragment>());
            titleStacks.put(TABS[i], new Stack<String>());
            Button tab = (Button) inflater.inflate(R.layout.main_tab, layoutMainTabs, false);
            tab.setText(TAB_TITLES[i]);
            tab.setTypeface(myriadTypeface);
            // Copied to a final local so that each listener keeps its own index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            layoutMainTabs.addView(tab);
        }

        // Tabs 2 and 3 are News and Events; any other type, or none, opens Website.
        if (notificationType.equalsIgnoreCase("news"))
            setCurrentTab(2);
        else if (notificationType.equalsIgnoreCase("events"))
            setCurrentTab(3);
        else
            setCurrentTab(0);

        checkGlobalAlerts();
    }

    public Main getMainActivity() {
        return this;
    }

    /**
     * Shows the top of the tab's stack, creating the tab's first screen when the stack is empty.
     */
    public void setCurrentTab(int index) {
        currentTab = TABS[index];
        // The buttons were added in TABS order, so child i is tab i.
        for (int i = 0; i < layoutMainTabs.getChildCount(); i++)
            layoutMainTabs.getChildAt(i).setSelected(i == index);

        Stack<Fragment> stack = fragmentStacks.get(currentTab);
        if (stack.isEmpty()) {
            Fragment fragment;
            // Locations and Contacts share one fragment class, as do News and Events; the TabView
            // argument tells the fragment which tab it serves.
            if (index == 0)
                fragment = new Website();
            else if (index == 1 || index == 4)
                fragment = new ContactsLocations();
            else if (index == 5)
                fragment = new GroupSelectFragment();
            else
                fragment = new NewsEvents();
            Bundle args = new Bundle();
            args.putString("TabView", currentTab);
            fragment.setArguments(args);
            // The root screen is pushed with the fade, not the slide.
            pushFragments(currentTab, TAB_TITLES[index], fragment, false, true);
        } else {
            // Revisiting a tab reuses its top fragment and title rather than creating new ones.
            showFragment(stack.peek(), titleStacks.get(currentTab).peek(), R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * With shouldAdd false the fragment is only shown, and the tab's stacks are left unchanged.
     */
    public void pushFragments(String tab, String title, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            fragmentStacks.get(tab).push(fragment);
            titleStacks.get(tab).push(title);
        }
        showFragment(fragment, title, shouldAnimate ? R.anim.slide_in_right : R.anim.fade_in,
                shouldAnimate ? R.anim.slide_out_left : R.anim.fade_out);
    }

    public void popFragments() {
        Stack<Fragment> stack = fragmentStacks.get(currentTab);
        // The root screen is never popped here; onBackPressed leaves the activity instead.
        if (stack.size() < 2)
            return;
        stack.pop();
        titleStacks.get(currentTab).pop();
        showFragment(stack.peek(), titleStacks.get(currentTab).peek(), R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Every transaction sets custom animations: several fragments load their data only when
     * their enter animation ends.
     */
    private void showFragment(Fragment fragment, String title, int enter, int exit) {
        // The share item is hidden and its listener dropped on every change, so a fragment that
        // shares must set both again once it is shown.
        setShareButtonVisible(false);
        shareListener = null;
        setTitle(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit);
        transaction.replace(R.id.realtabcontent, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Stack<Fragment> stack = fragmentStacks.get(currentTab);
        // A fragment returns true when it has handled back itself, and then nothing else happens.
        // The cast requires every fragment on a stack to extend BaseFragment.
        if (((BaseFragment) stack.peek()).onBackPressed())
            return;
        if (stack.size() == 1)
            super.onBackPressed();
        else
            popFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The menu can be built after a fragment has already set the share state, so the stored
        // visibility and listener are applied here.
        shareItem = menu.add(getString(R.string.general_share));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setVisible(shareButtonVisible);
        shareItem.setOnMenuItemClickListener(shareListener);
        return true;
    }

    public void setShareButtonVisible(boolean visible) {
        shareButtonVisible = visible;
        // Before the menu exists, only the stored state changes, and onCreateOptionsMenu applies
        // it later.
        if (shareItem != null)
            shareItem.setVisible(visible);
    }

    public void setShareButtonOnClickListener(MenuItem.OnMenuItemClickListener listener) {
        shareListener = listener;
        if (shareItem != null)
            shareItem.setOnMenuItemClickListener(listener);
    }

    /**
     * Asks for the chosen groups' alert and shows the banner while one is active.
     */
    public void checkGlobalAlerts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("groupRef", ((Globals) getApplicationContext()).getGroupRef());
        // "F" asks only for alerts that are active.
        params.put("includeInactive", "F");
        APIRequest request = new APIRequest(new WeakReference<Context>(getApplicationContext()), new APIRequestInterface() {
            @Override
            public void apiResultCallback(APIResult result) {
                AlertsData alertsData = (AlertsData) result.getApiResultData();
                // The banner shows only on success with Active equal to "T" in any letter case;
                // every other result hides it.
                if (result.getApiResultCode() == AppConstants.STATUS_SUCCESS && "T".equalsIgnoreCase(alertsData.getActive())) {
                    alertMessage = alertsData.getMessage();
                    showAlert();
                } else {
                    hideAlert();
                }
            }

            @Override
            public void apiResultPostExecute() {
            }

            @Override
            public void apiResultPreExecute() {
            }
        });
        request.setApiMethod("getAlerts");
        request.setApiHandler(new AlertsHandler());
        request.setApiParams(params);
        request.execute();
    }

    public void showAlert() {
        lblMainAlert.setText(alertMessage);
        lblMainAlert.setVisibility(View.VISIBLE);
    }

    public void hideAlert() {
        lblMainAlert.setVisibility(View.GONE);
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationTypeId() {
        return notificationTypeId;
    }

    public void resetNotificationTypes() {
        notificationType = "";
        notificationTypeId = "";
    }

    /**
     * The Website tab: the organisation's site in a web view.
     */
    public static class Website extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            // A plain WebViewClient keeps link navigation inside this view instead of passing
            // links to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(AppConstants.WebSiteUrl);
            return webView;
        }
    }
}
