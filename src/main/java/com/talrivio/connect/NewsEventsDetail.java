/*
 * Shows one news item or event in a WebView, loaded by POSTing its id and content type to the
 * resource root URL. For events it also shows an add-to-calendar button that builds a calendar
 * insert intent from the date, times and text in the fragment arguments. WebView callbacks drive a
 * progress bar, keep http and https links inside the view, and hand other schemes and new-window
 * requests to external apps. Each time a page finishes loading, the host activity's share button
 * is turned on and shares the ShareUrl argument. On resume, the user is sent back to Splash when
 * the app's Globals is not initialized or cannot be read.
 */
package com.talrivio.connect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewsEventsDetail extends BaseFragment {

    public NewsEventsDetail() {
    }

    /**
     * Holds "news" or "event", taken from the ContentType argument. It decides whether the
     * calendar controls appear and is sent as contentType in the POST body.
     */
    private String TabView;
    private AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * Set in onCreateView and used by onPageFinished to show the share button and set its handler.
     */
    private Main mainActivity;
    private Globals globals;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.news_events_detail, container, false);

        // The cast needs the host activity to be a Main, or it throws ClassCastException.
        mainActivity = ((Main) getActivity()).getMainActivity();

        final ProgressBar wvProgress = view.findViewById(R.id.progressNewsEventsDetail);
        final WebView wv = view.findViewById(R.id.wvNewsEventsDetail);

        final Bundle args = getArguments();

        // A missing ContentType key counts as news.
        String ContentType = args.getString("ContentType", "NewsTabGroup");

        // "NewsTabGroup" maps to "news" and "EventsTabGroup" maps to "event". No other value is
        // mapped.
        switch (ContentType) {
            case "NewsTabGroup":
                TabView = "news";
                break;
            case "EventsTabGroup":
                TabView = "event";
                break;
        }

        if (TabView.equalsIgnoreCase("event")) {

            RelativeLayout layoutViewAction = view.findViewById(R.id.layoutViewActionContainer);
            layoutViewAction.setVisibility(View.VISIBLE);

            Button btnAddToCalendar = view.findViewById(R.id.btnNewsEventsAddToCalendar);
            btnAddToCalendar.setTypeface(Main.myriadTypeface);
            btnAddToCalendar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Add to calendar functionality
                    try {
                        Calendar newBeginTime = Calendar.getInstance();
                        Calendar newEndTime = Calendar.getInstance();

                        // Expects month/day/four-digit year, then a 12-hour time with an AM/PM
                        // marker. Locale.US makes the AM/PM text parse in English whatever the
                        // device locale is.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

                        // Date and time are joined with a space. For example, a StartTime of
                        // "07:30 PM" is appended after the Date string. If a key is missing, the
                        // text "null" is joined in instead, so parsing fails and the error toast
                        // below is shown.
                        String strTime = args.getString("Date") + " " + args.getString("StartTime");
                        String endTime = args.getString("Date") + " " + args.getString("EndTime");

                        // A string that does not match the pattern throws ParseException, which
                        // the catch below turns into the generic error toast.
                        Date dateStart = sdf.parse(strTime);
                        Date dateEnd = sdf.parse(endTime);

                        newBeginTime.setTime(dateStart);
                        newEndTime.setTime(dateEnd);

                        Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, newBeginTime.getTimeInMillis())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, newEndTime.getTimeInMillis())
                                .putExtra(CalendarContract.Events.TITLE, args.getString("Title"))
                                .putExtra(CalendarContract.Events.DESCRIPTION, args.getString("Description"));

                        // Only "T", in either case, marks the event as all-day. A missing key
                        // defaults to "", so the event is not all-day.
                        if (args.getString("AllDayEvent", "").equalsIgnoreCase("T"))
                            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);

                        // With no calendar app installed, startActivity throws, and the same catch
                        // shows the toast.
                        startActivity(calendarIntent);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.error_unexpected_text), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }

            });
        }

        // With multiple windows supported, links that target a new window reach onCreateWindow
        // below instead of loading in place.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setSupportMultipleWindows(true);

        wvProgress.setProgress(0);

        wv.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // Below 100 the bar shows the current percentage. At 100 it is hidden and reset to
                // zero, so the next load starts from an empty bar.
                if (progress < 100) {
                    wvProgress.setVisibility(View.VISIBLE);
                    wvProgress.setProgress(progress);
                }
                else {
                    wvProgress.setVisibility(View.GONE);
                    wvProgress.setProgress(0);
                }
            }

            // Links that ask for a new window are handed to an external app using the URL under
            // the tap; a window opened without a tapped link has none. Returning false tells the
            // WebView that no window was created.
            public boolean onCreateWindow (final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String url = view.getHitTestResult().getExtra();
                if (url != null) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_unexpected_text), Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String requestUrl = request.getUrl().toString();

                // http and https stay inside the WebView. Any other scheme, such as mailto or tel,
                // goes to an app via ACTION_VIEW, and returning true cancels the in-view load. With
                // no app for the scheme, a toast says so.
                if (URLUtil.isNetworkUrl(requestUrl)) {
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
                else {
                    Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                    try {
                        startActivity(mailIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_unexpected_text), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            }

            // Every load error reported through this callback opens the same generic error dialog,
            // whatever the error code or URL.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, including pages reached by following links or
                // going back, and replaces the handler each time. The share text is always the
                // ShareUrl argument, not the URL now on screen.
                mainActivity.setShareButtonVisible(true);
                mainActivity.setShareButtonOnClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Sharing URL");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, args.getString("ShareUrl"));
                        startActivity(Intent.createChooser(sharingIntent,"Share URL"));
                        return false;
                    }
                });

            }
        });

        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key-down, Back steps back through the WebView history while there is history
                // and consumes the key. Otherwise it returns false, so the activity handles Back.
                // Key-up events always return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // Builds a form body. For example, Id "42" shown as an event gives
        // "apiMethod=displayWebView&contentId=42&contentType=event".
        String postData = "apiMethod=displayWebView" +
                "&contentId="   + args.getString("Id") +
                "&contentType=" + TabView;
        wv.postUrl(AppConstants.XMLResourceRootUrl, postData.getBytes());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Globals is the application object. onResume reads it again before checking
        // initialization.
        globals = (Globals) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            globals = (Globals) getActivity().getApplicationContext();

            // When the app is not initialized, Splash is started on a cleared task and this
            // activity is finished. Otherwise the fragment setup runs.
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(getActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
            else {
                setupFragment();
            }
        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void setupFragment() {
    }

}
