/*
 * Shows a group's news or events feed as a swipeable pager of featured items above a striped list
 * of every item, and opens a detail fragment when an item is tapped. The TabView argument read in
 * onCreateView decides news or events for the whole fragment. onResume and swipe refresh both go
 * through setupView, which either reuses the feed cached in newsEventsData or calls
 * getNewsEventsData. The request callback splits the feed into featuredItemData and
 * standardItemData, then calls setupFragment, which shows or hides each section and builds it. A
 * progress dialog shown when the request starts is dismissed by whichever step ends the load.
 */
package com.talrivio.connect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * mActivity, used throughout for tab switching, notification state and pushing detail fragments,
 * comes from BaseFragment.
 */
public class NewsEvents extends BaseFragment {

    /**
     * Set only when a request starts; the success, network and error paths each dismiss it, and it
     * stays null until the first request.
     */
    private ProgressDialog progressDialog;
    private AlertDialogManager alertDialog = new AlertDialogManager();

    private Globals globals;
    private SwipeRefreshLayout swipeNewsEventsContainer;
    private View mainView;

    private LayoutInflater inflater;
    private ScrollView layoutNewsEventsContainer;
    private ViewPager featuredItemViewPager;
    private LinearLayout layoutNewsEventsFeaturedBullets, layoutNewsEventsItemsContainer;

    /**
     * True when TabView equals NewsTabGroup ignoring case; it is read only for the no-items
     * heading.
     */
    private boolean isNewsListing;
    /**
     * Expected to be NewsTabGroup or EventsTabGroup; any other value fetches the events feed, and
     * taps then push no detail fragment.
     */
    private String TabView;
    /**
     * newsEventsData is the raw feed and also serves as setupView's cache flag; the other two are
     * rebuilt from it on each successful load, and featured items appear in both.
     */
    private NewsEventsData newsEventsData,featuredItemData,standardItemData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        mainView = inflater.inflate(R.layout.news_events, container, false);
        layoutNewsEventsContainer = (ScrollView) mainView.findViewById(R.id.layoutNewsEventsContainer);
        featuredItemViewPager = (ViewPager) mainView.findViewById(R.id.vpNewsEventsFeatured);
        layoutNewsEventsFeaturedBullets = (LinearLayout) mainView.findViewById(R.id.layoutNewsEventsFeaturedBullets);
        layoutNewsEventsItemsContainer = (LinearLayout) mainView.findViewById(R.id.layoutNewsEventsItemsContainer);

        // To handle if content is News or Events, used in CUSTOM MAIN TAB BAR Fragments
        this.TabView = getArguments().getString("TabView", "NewsTabGroup");
        this.isNewsListing = this.TabView.equalsIgnoreCase("NewsTabGroup");

        //Swipe Refresh
        swipeNewsEventsContainer = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeNewsEventsContainer);

        // A pull-down goes straight to refreshData, which always refetches.
        swipeNewsEventsContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        return mainView;
    }

    // Swipe Refresh Layout
    public void refreshData() {
        swipeNewsEventsContainer.setRefreshing(false);   // Dismiss the refresh animation

        // Clear Previous Items
        layoutNewsEventsItemsContainer.removeAllViews();

        // Refresh Data
        Main.refreshGroupContent = true; // Force refresh of main content
        mActivity.checkGlobalAlerts();
        // With the flag set, setupView takes its fetch branch even though cached data exists.
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Globals is the application object; onResume reads it again before use.
        globals = ((Globals)getActivity().getApplicationContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            globals = ((Globals)getActivity().getApplicationContext());


            // An uninitialized app, or any exception thrown in this block, sends the user back to
            // Splash and closes this activity; CLEAR_TOP drops activities stacked above an
            // existing Splash in the task.
            if(!globals.getIsInitialized())
            {
                Intent intent  = new Intent(getActivity(),Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
            else
            {
                // Runs on every resume, so returning from a detail screen redraws from the cache
                // without a new request.
                setupView();
            }
        }
        catch(Exception e)
        {
            Intent intent  = new Intent(getActivity(),Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    public void setupView()
    {
        // Fetches when nothing is cached, when a refresh was forced, or when a notification type
        // is pending; otherwise it redraws from the cached feed. Example: cached data and no
        // notification means a resume calls only setupFragment.
        if(!Main.refreshGroupContent && mActivity.getNotificationType().length() <= 0)
        {
            if(newsEventsData == null)
            {
                getNewsEventsData();
            }
            else
            {
                setupFragment();
            }
        }
        else
        {
            // Cleared before fetching so a forced refresh happens once.
            Main.refreshGroupContent = false;
            getNewsEventsData();
        }
    }

    public void getNewsEventsData()
    {
        HashMap<String, String> params = new HashMap<>();
        // The only request parameter is the group reference from Globals.
        params.put("groupRef", globals.getGroupRef().toString());

        // Only the application context is passed, and it is held weakly.
        APIRequest apiRequest = new APIRequest(new WeakReference<>(getActivity().getApplicationContext()), new APIRequestInterface() {

            @Override
            public void apiResultPreExecute() {
                // The empty title leaves only the please-wait text in a dialog themed through the
                // wrapper.
                progressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.ProgressDialog), "", getResources().getString(R.string.general_msg_please_wait));
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {

                switch(apiResult.getApiResultCode())
                {
                    case AppConstants.STATUS_SUCCESS:

                        // Kept as the cache that lets later resumes skip the request.
                        newsEventsData = (NewsEventsData)apiResult.getApiResultData();

                        // New objects on each load, because NewsEventsData setters append and
                        // reusing the old ones would duplicate every entry.
                        featuredItemData = new NewsEventsData();
                        standardItemData =  new NewsEventsData();
                        // Walks the feed by index, so every list read here needs at least as many
                        // entries as id. Example: featured flags F, T, F give one featured entry
                        // (the second item) and three standard entries.
                        for(int i = 0; i < newsEventsData.getId().size(); i++)
                        {
                            if(newsEventsData.getFeatured().get(i).equalsIgnoreCase("T"))
                            {
                                // Setup Featured Items
                                featuredItemData.setId(newsEventsData.getId().get(i));
                                featuredItemData.setDate(newsEventsData.getDate().get(i));
                                featuredItemData.setTitle(newsEventsData.getTitle().get(i));
                                featuredItemData.setBlurb(newsEventsData.getBlurb().get(i));
                                featuredItemData.setImage(newsEventsData.getImage().get(i));
                                featuredItemData.setThumb(newsEventsData.getThumb().get(i));
                                featuredItemData.setSharedUrl(newsEventsData.getSharedUrl().get(i));

                                // Event-only fields are copied only on the events tab, so on the
                                // news tab these lists stay empty and must not be read.
                                if(TabView.equalsIgnoreCase("EventsTabGroup"))
                                {
                                    featuredItemData.setStartTime(newsEventsData.getStartTime().get(i));
                                    featuredItemData.setEndTime(newsEventsData.getEndTime().get(i));
                                    featuredItemData.setSeriesId(newsEventsData.getSeriesId().get(i));
                                    featuredItemData.setAllDayEvent(newsEventsData.getAllDayEvent().get(i));
                                }
                            }

                            // Setup Standard Items
                            standardItemData.setId(newsEventsData.getId().get(i));
                            standardItemData.setDate(newsEventsData.getDate().get(i));
                            standardItemData.setTitle(newsEventsData.getTitle().get(i));
                            standardItemData.setBlurb(newsEventsData.getBlurb().get(i));
                            standardItemData.setImage(newsEventsData.getImage().get(i));
                            standardItemData.setThumb(newsEventsData.getThumb().get(i));
                            standardItemData.setSharedUrl(newsEventsData.getSharedUrl().get(i));

                            // Same rule as for featured items, keeping the four event lists
                            // aligned with id.
                            if(TabView.equalsIgnoreCase("EventsTabGroup"))
                            {
                                standardItemData.setStartTime(newsEventsData.getStartTime().get(i));
                                standardItemData.setEndTime(newsEventsData.getEndTime().get(i));
                                standardItemData.setSeriesId(newsEventsData.getSeriesId().get(i));
                                standardItemData.setAllDayEvent(newsEventsData.getAllDayEvent().get(i));
                            }
                        }

                        // Rows built from earlier data are dropped, so the new rows are built and
                        // their clicks read the new lists.
                        layoutNewsEventsItemsContainer.removeAllViews();
                        setupFragment();

                        break;
                    case AppConstants.STATUS_NETWORK:  // Show the network error screen after a short delay

                        // Dismissed now so the dialog is not left up during the one-second delay.
                        if(progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing an already dismissed dialog has no effect.
                                progressDialog.dismiss();
                                // Nothing opens once the user has left this screen.
                                if(getActivity() == null)
                                {
                                    return;
                                }
                                Intent intent  = new Intent(getActivity(),NetworkError.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // Finishing this activity leaves NetworkError in its place.
                                getActivity().finish();
                            }
                        }, 1000);

                        break;
                    default:

                        if(progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }

                        // Any other result code shows a generic error alert; the cached feed and
                        // the views already drawn stay as they were.
                        alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {
                // We don't use this method in this instance
            }
        });

        // Any TabView other than NewsTabGroup requests the events feed.
        apiRequest.setApiMethod(TabView.equalsIgnoreCase("NewsTabGroup") ? "getNewsFeed" : "getEventsFeed");
        // The success branch casts this handler's result to NewsEventsData.
        apiRequest.setApiHandler(new NewsEventsHandler());
        apiRequest.setApiParams(params);
        // setupFragment is reached from here only through the success callback.
        apiRequest.execute();
    }

    public void setupFragment()
    {
        // The pager and bullets appear only when at least one item was flagged T.
        if(featuredItemData  != null && featuredItemData.getId().size() > 0)
        {
            featuredItemViewPager.setVisibility(View.VISIBLE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.VISIBLE);
            setupFeaturedItems();
        }
        else // Hide Featured Items
        {
            featuredItemViewPager.setVisibility(View.GONE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.GONE);
        }

        // A first id that is an empty string counts as an empty feed, so the no-items panel shows
        // instead of a blank row.
        if(standardItemData  != null && standardItemData.getId().size() > 0 && !standardItemData.getId().get(0).isEmpty())
        {
            // Undoes an earlier empty feed's no-items panel.
            ((RelativeLayout)mainView.findViewById(R.id.layoutNoItemsAvailable)).setVisibility(View.GONE);
            layoutNewsEventsItemsContainer.setVisibility(View.VISIBLE);
            setupStandardItems();
        }
        else // No Items to Show
        {
            ((RelativeLayout)mainView.findViewById(R.id.layoutNoItemsAvailable)).setVisibility(View.VISIBLE);
            ((TextView)mainView.findViewById(R.id.lblNoDataHeading)).setText((this.isNewsListing ? getString(R.string.no_data_heading_1,"news") : getString(R.string.no_data_heading_2,"events")));

            layoutNewsEventsItemsContainer.setVisibility(View.GONE);


            Button btnGroupsMain = (Button)mainView.findViewById(R.id.btnGroupsMain);

            // Set each time the panel is shown, replacing any earlier listener.
            btnGroupsMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.setCurrentTab(5);
                }
            });
        }

        // Covers the cached path and the no-items path, where setupStandardItems does not run.
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        layoutNewsEventsContainer.setBackgroundResource(R.drawable.bg_blank_filler);
    }

    public void setupFeaturedItems()
    {
        // The listener reads featuredItemData at tap time. News taps send only Id, Image, ShareUrl
        // and ContentType with the event keys null, and unlike list rows no Description is sent.
        FeaturedItemSwipeAdapter pagerAdapter = new FeaturedItemSwipeAdapter(getActivity(), featuredItemData, new FeaturedItemSwipeAdapter.FeaturedItemSwipeAdapterOnClickListener() {
            @Override
            public void featuredItemClick(int itemPosition) {
                Bundle bundle = new Bundle();
                bundle.putString("Id", featuredItemData.getId().get(itemPosition));
                bundle.putString("Image", featuredItemData.getImage().get(itemPosition));
                bundle.putString("ShareUrl", featuredItemData.getSharedUrl().get(itemPosition));
                bundle.putString("Date", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getDate().get(itemPosition) : null));
                bundle.putString("Title", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getTitle().get(itemPosition) : null));
                bundle.putString("StartTime", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getStartTime().get(itemPosition) : null));
                bundle.putString("EndTime", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getEndTime().get(itemPosition) : null));
                bundle.putString("SeriesId", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getSeriesId().get(itemPosition) : null));
                bundle.putString("AllDayEvent", (TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getAllDayEvent().get(itemPosition) : null));
                bundle.putString("ContentType", TabView);

                NewsEventsDetail newsEventsDetail = new NewsEventsDetail();
                newsEventsDetail.setArguments(bundle);
                // A TabView matching neither group builds the bundle but pushes nothing.
                if(TabView.equalsIgnoreCase("NewsTabGroup")) {
                    // push NewsTabGroup View into NewsTabGroup
                    mActivity.pushFragments("NewsTabGroup", "News", newsEventsDetail, true, true);
                } else {
                   if(TabView.equalsIgnoreCase("EventsTabGroup")) {
                        mActivity.pushFragments("EventsTabGroup", "Events", newsEventsDetail, true, true);
                    }
                }
            }
        }, TabView);

        // Clearing the adapter first makes the pager drop pages from earlier data before the new
        // adapter is attached.
        featuredItemViewPager.setAdapter(null);
        featuredItemViewPager.setAdapter(pagerAdapter);
        featuredItemViewPager.setPageMargin(0);
        featuredItemViewPager.setPageMarginDrawable(null);

        // One bullet per featured item; the first page is shown first.
        layoutNewsEventsFeaturedBullets.removeAllViews();
        for(int i = 0; i < featuredItemData.getId().size(); i++)
        {
            ImageView bullet = new ImageView(getActivity());
            // setPadding takes pixels, not dp.
            bullet.setPadding(6, 0, 6, 0);
            bullet.setImageResource(i == 0 ? R.drawable.bullet_active : R.drawable.bullet_inactive);
            layoutNewsEventsFeaturedBullets.addView(bullet);
        }


        // The listener of earlier data is replaced, not added to.
        featuredItemViewPager.clearOnPageChangeListeners();
        featuredItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int selectedIndex)
            {
                // Resets every bullet, then marks the selected one. Example: selectedIndex 1 of
                // three bullets leaves bullets 0 and 2 inactive and bullet 1 active.
                for(int i = 0; i < layoutNewsEventsFeaturedBullets.getChildCount(); i++)
                {
                    ((ImageView)layoutNewsEventsFeaturedBullets.getChildAt(i)).setImageResource(R.drawable.bullet_inactive);
                }

                ImageView selectedBullet = (ImageView) layoutNewsEventsFeaturedBullets.getChildAt(selectedIndex);
                // Null when no bullet has that index, so a pager and bullet row of different sizes
                // do not crash here.
                if(selectedBullet != null) {
                    selectedBullet.setImageResource(R.drawable.bullet_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds one tappable row per standard item, dismisses the progress dialog, then opens the
     * detail for a pending news or events notification.
     */
    private void setupStandardItems()
    {
        // Rows are built only when the container is empty, so a resume with cached data keeps the
        // existing rows. New data empties the container to force a rebuild.
        if(layoutNewsEventsItemsContainer.getChildCount() == 0 )
        {
            for(int i = 0; i < standardItemData.getId().size(); i++)
            {
                final int itemPosition = i;
                // mainView is passed only for layout parameters; with attachToRoot false the row
                // is added to the list container further down.
                View v = inflater.inflate(R.layout.news_events_item, (ViewGroup) mainView, false);
                // The item id as tag is what the notification lookup at the end of this method
                // matches.
                v.setTag(standardItemData.getId().get(i));


                ConstraintLayout layoutNewsEventsItemWrap = (ConstraintLayout) v.findViewById(R.id.layoutNewsEventsItemWrap);


                // Alternating stripes: rows 0, 2 and 4 get the even colour, rows 1 and 3 the odd
                // one.
                if(i%2 == 0)
                    layoutNewsEventsItemWrap.setBackgroundResource(R.color.TableStripeEven);
                else
                    layoutNewsEventsItemWrap.setBackgroundResource(R.color.TableStripeOdd);

                TextView lblNewsEventsItemHeadline = (TextView)v.findViewById(R.id.lblNewsEventsItemHeadline);
                TextView lblNewsEventsItemDetailLine1 = (TextView)v.findViewById(R.id.lblNewsEventsItemDetailLine1);
                TextView lblNewsEventsItemDetailLine2 = (TextView)v.findViewById(R.id.lblNewsEventsItemDetailLine2);
                final ImageView imgNewsEventsItem = (ImageView)v.findViewById(R.id.imgNewsEventsItem);
                imgNewsEventsItem.setClipToOutline(true); // Clip to Rounded Rect Mask
                final ImageView imgNewsEventsItemError = (ImageView)v.findViewById(R.id.imgNewsEventsItemError); // Will show on image failure
                final AVLoadingIndicatorView imgNewsEventsItemLoader = (AVLoadingIndicatorView)v.findViewById(R.id.imgNewsEventsItemLoader); // Show loading icon while we load image

                lblNewsEventsItemHeadline.setText(standardItemData.getTitle().get(i));
                if(TabView.equalsIgnoreCase("NewsTabGroup")) // News
                {
                    lblNewsEventsItemDetailLine1.setText(getString(R.string.general_news_posted, standardItemData.getDate().get(i)));

                    // Hide line 2
                    lblNewsEventsItemDetailLine2.setVisibility(View.GONE);
                }
                else // Events
                {
                    lblNewsEventsItemDetailLine1.setText(getString(R.string.general_event_when, standardItemData.getDate().get(i)));
                    // An allDayEvent of T shows the all-day text; any other value shows the start
                    // and end times.
                    lblNewsEventsItemDetailLine2.setText(( standardItemData.getAllDayEvent().get(i).equalsIgnoreCase("T") ? getString(R.string.general_all_day_event) : getString(R.string.general_event_from, standardItemData.getStartTime().get(i), standardItemData.getEndTime().get(i))));
                }

                // Image Loading
                if(!standardItemData.getThumb().get(i).trim().isEmpty())
                {
                    // A whitespace-only thumb counts as missing and shows the error icon without a
                    // load; otherwise the listener swaps the loader for the image or the error
                    // icon.
                    Globals.imageLoader.displayImage(standardItemData.getThumb().get(i), imgNewsEventsItem, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) { }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgNewsEventsItemError.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItem.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imgNewsEventsItem.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItemError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) { }
                    });
                }
                else
                {
                    imgNewsEventsItemError.setVisibility(View.VISIBLE);
                    imgNewsEventsItemLoader.setVisibility(View.GONE);
                    imgNewsEventsItem.setVisibility(View.GONE);
                }

                // itemPosition is a per-row final copy of i, so each row opens its own item; event
                // rows, unlike featured taps, also send the blurb as Description.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        bundle.putString("Id", standardItemData.getId().get(itemPosition));
                        bundle.putString("Image", standardItemData.getImage().get(itemPosition));
                        bundle.putString("ShareUrl", standardItemData.getSharedUrl().get(itemPosition));
                        bundle.putString("Date", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getDate().get(itemPosition) : null));
                        bundle.putString("Title", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getTitle().get(itemPosition) : null));
                        bundle.putString("Description", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getBlurb().get(itemPosition) : null));
                        bundle.putString("StartTime", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getStartTime().get(itemPosition) : null));
                        bundle.putString("EndTime", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getEndTime().get(itemPosition) : null));
                        bundle.putString("SeriesId", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getSeriesId().get(itemPosition) : null));
                        bundle.putString("AllDayEvent", (TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getAllDayEvent().get(itemPosition) : null));
                        bundle.putString("ContentType", TabView);

                        NewsEventsDetail newsEventsDetail = new NewsEventsDetail();
                        newsEventsDetail.setArguments(bundle);
                        if(TabView.equalsIgnoreCase("NewsTabGroup")) {
                            // push NewsTabGroup View into NewsTabGroup
                            mActivity.pushFragments("NewsTabGroup", "News", newsEventsDetail, true, true);
                        } else {
                            if(TabView.equalsIgnoreCase("EventsTabGroup")) {
                                mActivity.pushFragments("EventsTabGroup", "Events", newsEventsDetail, true, true);
                            }
                        }
                    }
                });

                layoutNewsEventsItemsContainer.addView(v);
            }
        }

        // Also reached after a resume with cached rows, where no row is rebuilt.
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // If the app has resumed from the top level click of a push notification, open the matching detail view
        if ( mActivity.getNotificationType().equalsIgnoreCase("news")  || mActivity.getNotificationType().equalsIgnoreCase("events") ) {
            // Finds the row whose tag is the notified item id, or null when the feed lacks that
            // item.
            View selectedBox = layoutNewsEventsItemsContainer.findViewWithTag(mActivity.getNotificationTypeId());
            // Reset before the click and even when no row matched.
            mActivity.resetNotificationTypes();
            if (selectedBox != null) {
                // performClick runs the row's listener, pushing the detail fragment as a user tap
                // would.
                selectedBox.performClick();
            }
        }

    }
}
