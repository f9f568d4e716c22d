/*
 * Shows a comments plugin for the current match inside a WebView, keyed to a per-match URL built
 * from the match JSON's _id. onCreateView reads the match and sets the title and URL; loadComments
 * then configures the WebView and loads inline HTML that pulls in the plugin script.
 * CommentsWebViewClient drives the progress dialog through setLoading, and when the plugin's
 * close-popup reload page finishes, it removes the popup and reloads. CommentsChromeClient creates
 * popup WebViews layered over the comments view inside webviewFrame and tracks the newest one in
 * popupView.
 */
package com.briradex.pla4.cricket.ManageEvent.scoreboard;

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

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JCommentsFragment extends BaseFragment {
    private static String TAG = "d";
    private WebView commentsView;
    /**
     * The most recent popup created by CommentsChromeClient, cleared to null by the reload
     * teardown.
     */
    private WebView popupView;
    private FrameLayout webviewFrame;
    /**
     * Mirrors whether the progress dialog is shown and is only changed through setLoading.
     */
    boolean loading;
    private String commentsUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.event_comments, container, false);
        setElevation(view.findViewById(R.id.topbar));

        commentsView = (WebView) view.findViewById(R.id.commentsView);
        webviewFrame = (FrameLayout) view.findViewById(R.id.webview_frame);

        JSONObject matchInfo = getDataManager().getMatchJson();

        try {
            TextView mtitle = (TextView) view.findViewById(R.id.title);
            mtitle.setText("Match " + matchInfo.getString("matchwisenum"));

            // The match's _id becomes the last path segment, so each match's comments are tied to
            // a URL of their own.
            commentsUrl = "https://www.scoring.example/cricket/" + matchInfo.get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigateBack();
            }
        });

        loadComments();

        getDataManager().setCurrentJoinFragment("JComments");
        return view;
    }

    public void navigateBack() {
        // Returns to the match tabs by replacing this fragment in match_container.
        getFragmentManager().beginTransaction().replace(R.id.match_container, new JMatchTabsFragment()).commit();
    }

    /**
     * Also runs again after a popup asks for a reload, so it re-applies every setting and reloads
     * the HTML from scratch.
     */
    private void loadComments() {

        commentsView.setWebViewClient(new CommentsWebViewClient());
        commentsView.setWebChromeClient(new CommentsChromeClient());

        commentsView.getSettings().setJavaScriptEnabled(true);
        commentsView.getSettings().setAppCacheEnabled(true);
        commentsView.getSettings().setDomStorageEnabled(true);

        // Together these make window.open calls from the page reach
        // CommentsChromeClient.onCreateWindow rather than loading in this view.
        commentsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        commentsView.getSettings().setSupportMultipleWindows(true);

        commentsView.getSettings().setSupportZoom(false);
        commentsView.getSettings().setBuiltInZoomControls(false);

        commentsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        CookieManager.getInstance().setAcceptCookie(true); // allow cookies in webview
        // The mixed-content and third-party-cookie settings exist only from Lollipop on;
        // third-party cookies let the plugin's own host set cookies while the page's base URL is a
        // different host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentsView, true);
        }

        // The loader skips insertion when an element with id facebook-jssdk already exists, so the
        // script is added once per page; the comments div lists five posts for commentsUrl, newest
        // first.
        String htmlData = "<div id=\"fb-root\"></div>\n" +
                "<script>(function(d, s, id) {\n" +
                "  var js, fjs = d.getElementsByTagName(s)[0];\n" +
                "  if (d.getElementById(id)) return;\n" +
                "  js = d.createElement(s); js.id = id;\n" +
                "  js.src = 'https://connect.facebook.net/en_GB/sdk.js#xfbml=1&version=v2.11&appId=YOUR_FACEBOOK_APP_ID';\n" +
                "  fjs.parentNode.insertBefore(js, fjs);\n" +
                "}(document, 'script', 'facebook-jssdk'));</script> " +
                "<div class=\"fb-comments\" data-href=\"" + commentsUrl + "\" data-numposts=\"5\" data-order-by=\"reverse_time\"></div> " +
                "</body> </html>";

        // Loading with a base URL gives the inline HTML a real https origin instead of a blank
        // one.
        commentsView.loadDataWithBaseURL("https://www.scoring.example", htmlData, "text/html", "UTF-8", null);
        commentsView.setMinimumHeight(200);

    }

    private void setLoading(boolean b) {
        loading = b;
        if (b) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    private class CommentsWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, in the main view or in a popup, shows the progress dialog, and
            // onPageFinished hides it again.
            setLoading(true);
        }


        // only m.facebook.com pages are loaded inside the web view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !"m.facebook.com".equals(Uri.parse(url).getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            setLoading(false);

            // Finishing this page is the plugin's signal that the main page should refresh.
            if (url.contains("/plugins/close_popup.php?reload")) {
                // facebook popup page to refresh main page is loaded
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a later message, about 600 ms afterwards, so a popup is not
                        // destroyed from inside its own page callback. The popup is then detached,
                        // destroyed and cleared before loadComments rebuilds the main page.
                        webviewFrame.removeView(popupView);
                        if (popupView != null) {
                            popupView.destroy();
                            popupView = null;
                        }
                        loadComments();
                    }
                }, 600);

            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The spinner is stopped and the load cancelled.
            setLoading(false);
            handler.cancel();
        }
    }

    class CommentsChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // The popup this one replaces is removed and destroyed first, unless that popup opens it.
            if (popupView != null && view != popupView) {
                webviewFrame.removeView(popupView);
                popupView.destroy();
            }
            // Built from the SDK's application context and sized to fill webviewFrame, so it
            // covers the comments view until it is removed.
            popupView = new WebView(com.facebook.FacebookSdk.getApplicationContext());
            popupView.setVerticalScrollBarEnabled(false);
            popupView.setHorizontalScrollBarEnabled(false);

            // The popup reuses both clients, so its page loads drive the same progress dialog and
            // any window it opens comes back to this method.
            popupView.setWebViewClient(new CommentsWebViewClient());
            popupView.setWebChromeClient(this);

            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.getSettings().setDomStorageEnabled(true);
            popupView.getSettings().setSupportZoom(false);
            popupView.getSettings().setBuiltInZoomControls(false);
            popupView.getSettings().setSupportMultipleWindows(true);

            popupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            webviewFrame.addView(popupView);

            // The opener's message carries a WebViewTransport; handing it popupView and sending
            // the message makes the requested window load there, and returning true reports that a
            // window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage m) {
            // The message is logged under TAG, and returning true marks it as handled.
            Logger.logInfo(TAG, "onConsoleMessage: " + m.message());
            return true;
        }

        @Override
        public void onCloseWindow(WebView win) {

        }
    }
}
