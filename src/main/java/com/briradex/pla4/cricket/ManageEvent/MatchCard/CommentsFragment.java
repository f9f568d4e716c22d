/*
 * Shows a comments plugin for the current match inside a WebView, under a top bar titled from the
 * match JSON, with a back button that returns to the match tabs. onCreateView reads the match
 * number and id, builds eventUrl, then calls loadComments, which configures the WebView and loads
 * an inline HTML page whose plugin points at that URL. CommentsWebViewClient shows the progress
 * dialog when a page starts and hides it when the page finishes. CommentsChromeClient places any
 * window the page opens as a full-size popup WebView inside webviewFrame. When a page's URL marks
 * the popup as closed, the popup is removed and destroyed and loadComments runs again.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.MatchCard.manage.MatchTabsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends BaseFragment {

    private WebView commentsView;
    /**
     * Popup created by onCreateWindow; null when no popup is showing, and reset to null after a
     * close-popup page loads.
     */
    private WebView popupView;
    private FrameLayout webviewFrame;
    private static String TAG = "a";
    /**
     * URL that the plugin's data-href points at. It stays null if the title lookup throws, and the
     * markup then carries the text null.
     */
    private String eventUrl;
    /**
     * Holds the last value passed to setLoading.
     */
    boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.event_comments, container, false);
        setElevation(view.findViewById(R.id.topbar));

        commentsView = (WebView) view.findViewById(R.id.commentsView);
        webviewFrame = (FrameLayout) view.findViewById(R.id.webview_frame);

        JSONObject eventData = getDataManager().getMatchJson();
        // getString throws if matchwisenum is missing, which also skips the eventUrl assignment;
        // the exception is only printed.
        try {
            ((TextView) view.findViewById(R.id.title))
                    .setText("Match " + eventData.getString("matchwisenum"));
            eventUrl = "https://www.cricketapp.example/cricket/" + eventData.get("_id").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.match_container, new MatchTabsFragment()).commit();
            }
        });

        // Must run after eventUrl is set, because the HTML string embeds it when it is built.
        loadComments();

        getDataManager().setCurrentFragment("MatchComments");
        return view;
    }

    /**
     * Also called again after a popup closes. Each call installs new client objects and reloads
     * the page from scratch.
     */
    private void loadComments() {

        CommentsWebViewClient webClient = new CommentsWebViewClient();
        commentsView.setWebViewClient(webClient);
        commentsView.setWebChromeClient(new CommentsChromeClient());

        commentsView.getSettings().setJavaScriptEnabled(true);
        commentsView.getSettings().setAppCacheEnabled(true);
        commentsView.getSettings().setDomStorageEnabled(true);
        commentsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This setting and the one above are needed for the page's window-opening calls to reach
        // CommentsChromeClient.onCreateWindow.
        commentsView.getSettings().setSupportMultipleWindows(true);
        commentsView.getSettings().setSupportZoom(false);
        commentsView.getSettings().setBuiltInZoomControls(false);

        commentsView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        CookieManager.getInstance().setAcceptCookie(true);
        // The mixed-content and third-party cookie settings exist only from API 21; older devices
        // keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentsView, true);
        }

        // Facebook comments plugin page for this match
        String ext = "<div id=\"fb-root\"></div>\n" +
                "<script>(function(d, s, id) {\n" +
                "  var js, fjs = d.getElementsByTagName(s)[0];\n" +
                "  if (d.getElementById(id)) return;\n" +
                "  js = d.createElement(s); js.id = id;\n" +
                "  js.src = 'https://connect.facebook.net/en_GB/sdk.js#xfbml=1&version=v2.11&appId=YOUR_FACEBOOK_APP_ID';\n" +
                "  fjs.parentNode.insertBefore(js, fjs);\n" +
                "}(document, 'script', 'facebook-jssdk'));</script> " +
                "<div class=\"fb-comments\" " +
                "data-href=\"" + eventUrl + "\" data-numposts=\"5\" " +
                "data-order-by=\"reverse_time\"></div> </body> </html>";


        // The base URL gives the inline document an https origin instead of the blank origin a
        // plain data load would have.
        commentsView.loadDataWithBaseURL("https://www.cricketapp.example", ext, "text/html", "UTF-8", null);
        commentsView.setMinimumHeight(200);
    }

    /**
     * Every page start shows the dialog and every finish hides it, so a load that never finishes
     * leaves the dialog up.
     */
    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if(isLoading) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }


    /**
     * Shared by the main view and each popup, so loads in either one toggle the same dialog.
     */
    private class CommentsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setLoading(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !"m.facebook.com".equals(Uri.parse(url).getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoading(false);

            // Popup closed: drop it and reload the comments plugin
            if (url.contains("/plugins/close_popup.php?reload")) {
                // Posting with zero delay runs the cleanup after this callback returns, so the
                // reporting view, possibly the popup itself, is not destroyed inside its own
                // callback.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        webviewFrame.removeView(popupView);
                        if (popupView != null) {
                            popupView.destroy();
                            popupView = null;
                        }
                        // Reloads the main comments page with fresh settings and clients.
                        loadComments();
                    }
                }, 0);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and hides the progress dialog.
            setLoading(false);
            handler.cancel();
        }
    }

    class CommentsChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The popup this one replaces (opened by the page, not by itself) is removed and
            // destroyed first.
            if (popupView != null && view != popupView) {
                webviewFrame.removeView(popupView);
                popupView.destroy();
            }
            popupView = new WebView(FacebookSdk.getApplicationContext());
            popupView.setVerticalScrollBarEnabled(false);
            popupView.setHorizontalScrollBarEnabled(false);
            // Uses the same client types as the main view, so popup loads drive the same loader
            // and close detection.
            popupView.setWebViewClient(new CommentsWebViewClient());
            // Passing this instance means a window opened from the popup comes back here with view
            // equal to popupView, so the check above leaves the current popup alone.
            popupView.setWebChromeClient(this);
            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.getSettings().setDomStorageEnabled(true);
            popupView.getSettings().setSupportZoom(false);
            popupView.getSettings().setBuiltInZoomControls(false);
            popupView.getSettings().setSupportMultipleWindows(true);
            popupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            webviewFrame.addView(popupView);
            // The transport hands the new WebView to the opener; sending the message completes the
            // window creation, and returning true reports that a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) { }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.logInfo(TAG,"onConsoleMessage: "+consoleMessage.message());
            // Returning true marks the console message as handled once it has been logged.
            return true;
        }
    }

    /**
     * Same navigation as the back button in onCreateView.
     */
    public void showMatchCard() {
        getFragmentManager().beginTransaction()
                .replace(R.id.match_container, new MatchTabsFragment()).commit();
    }
}
