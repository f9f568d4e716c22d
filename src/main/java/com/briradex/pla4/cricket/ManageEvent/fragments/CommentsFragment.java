/*
 * Shows a social comments widget for the current match inside a WebView. onCreateView builds the
 * post address from the match's "_id", then calls loadComments, which sets up the WebView and
 * loads an inline page. That page pulls in the Facebook JavaScript SDK and a comments box bound to
 * the address. When the page opens a window, CommentsChromeClient supplies a child WebView stacked
 * in webviewFrame. CommentsWebViewClient shows and hides the progress dialog, and when a page
 * reaches the close-popup URL it removes the popup and rebuilds the comments. The back button and
 * goBack put the manage tabs back in the container.
 */
package com.briradex.pla4.cricket.ManageEvent.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.data.model.EventData;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends BaseFragment {
    private WebView commentsView;
    private RelativeLayout webviewFrame;
    private String postUrl;
    /**
     * Most recent child window made by onCreateWindow. It is null before any popup opens and after
     * the close-popup handling clears it.
     */
    private WebView popupView;
    private static String TAG = "a";
    /**
     * Mirrors the last value passed to setLoading.
     */
    boolean loading;

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_comments, container, false);
        setElevation(root.findViewById(R.id.topbar));
        commentsView = root.findViewById(R.id.commentsView);
        webviewFrame = root.findViewById(R.id.webview_frame);
        JSONObject data = null;
        // If the event JSON fails to parse, data stays null.
        EventData event = getDataManager().getMatch();
        try {
            data = new JSONObject(event.getEventJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Target of the widget's data-href. For example, an "_id" of abc gives the site prefix
            // followed by "/cricket/abc".
            postUrl = "https://www.cricketapp.example/cricket/"+data.get("_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        FrameLayout reload = root.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once; onPageFinished hides it when the reloaded page is
                // done.
                setLoading(true);
                commentsView.reload();
            }
        });
        // Runs after commentsView, webviewFrame and postUrl are set, because loadComments reads
        // all three.
        loadComments();
        getDataManager().setManageScreen("EventComments");
        return root;
    }

    /**
     * Also runs after a popup closes, so it reinstalls fresh clients and reloads the whole inline
     * page each time.
     */
    private void loadComments() {
        commentsView.setWebViewClient(new CommentsWebViewClient());
        commentsView.setWebChromeClient(new CommentsChromeClient());
        commentsView.getSettings().setJavaScriptEnabled(true);
        commentsView.getSettings().setAppCacheEnabled(true);
        commentsView.getSettings().setDomStorageEnabled(true);
        // Together with multiple-window support, this sends the page's window.open calls to
        // CommentsChromeClient.onCreateWindow instead of loading them in this view.
        commentsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        commentsView.getSettings().setSupportMultipleWindows(true);
        commentsView.getSettings().setSupportZoom(false);
        commentsView.getSettings().setBuiltInZoomControls(false);
        commentsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The SDK and widget load from a different host than the base URL, so their cookies count
        // as third-party and need the call below.
        CookieManager.getInstance().setAcceptCookie(true);
        // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21. Older devices
        // keep the defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentsView, true);
        }
        // The script inserts the SDK tag once, using the id check. postUrl is HTML-encoded so
        // quotes or ampersands cannot break the data-href attribute. A null postUrl becomes the
        // text "null". The widget shows 5 posts, newest first.
        String html = "<div id=\"fb-root\"></div>\n" +
                "<script>(function(d, s, id) {\n" +
                "  var js, fjs = d.getElementsByTagName(s)[0];\n" +
                "  if (d.getElementById(id)) return;\n" +
                "  js = d.createElement(s); js.id = id;\n" +
                "  js.src = 'https://connect.facebook.net/en_GB/sdk.js#xfbml=1&version=v2.11&appId=YOUR_FACEBOOK_APP_ID';\n" +
                "  fjs.parentNode.insertBefore(js, fjs);\n" +
                "}(document, 'script', 'facebook-jssdk'));</script>" +
                " <div class=\"fb-comments\" data-href=\""+TextUtils.htmlEncode(String.valueOf(postUrl))+"\" data-numposts=\"5\" data-order-by=\"reverse_time\"></div>" +
                " </body> </html>";
        // The https base URL gives the inline page a real origin for the SDK and its cookies. No
        // history URL is kept.
        commentsView.loadDataWithBaseURL("https://www.cricketapp.example",html, "text/html", "UTF-8", null);
        commentsView.setMinimumHeight(200);
    }

    private void setLoading(boolean value)
    {
        loading = value;
        if (value)
            showProgressDialog();
        else
            hideProgressDialog();
    }

    /**
     * One instance serves the main view and every popup, because each popup is given this same
     * client. Nested popups therefore come back here too.
     */
    class CommentsChromeClient extends WebChromeClient
    {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new view must be handed back through the transport and the message sent, with
            // true returned, or the page's window request gets no window. Each popup replaces
            // popupView; the popup it replaces is removed and destroyed first unless that popup opens it.
            if (popupView != null && view != popupView) {
                webviewFrame.removeView(popupView);
                popupView.destroy();
            }
            // Built from the application context obtained through FacebookSdk rather than the
            // fragment's activity.
            popupView = new WebView(FacebookSdk.getApplicationContext());
            popupView.setVerticalScrollBarEnabled(false);
            popupView.setHorizontalScrollBarEnabled(false);
            // A fresh view client, so popup pages also drive the dialog and the close-popup
            // detection.
            popupView.setWebViewClient(new CommentsWebViewClient());
            popupView.setWebChromeClient(this);
            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.getSettings().setDomStorageEnabled(true);
            popupView.getSettings().setSupportZoom(false);
            popupView.getSettings().setBuiltInZoomControls(false);
            popupView.getSettings().setSupportMultipleWindows(true);
            popupView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Added with MATCH_PARENT so it fills webviewFrame.
            webviewFrame.addView(popupView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output is forwarded to Logger. Returning true marks it handled.
            Logger.logInfo(TAG, "onConsoleMessage: "+consoleMessage.message());
            return true;
        }
    }

    private class CommentsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLoading(true);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String host = Uri.parse(url).getHost();
           return !("m.facebook.com".equals(host));
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and hides the dialog that onPageStarted
            // showed.
            handler.cancel();
            setLoading(false);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoading(false);
            // A page URL containing this path marks the popup as finished. After 600 ms the popup
            // is removed and destroyed, and the comments page is rebuilt.
            if (url.contains("/plugins/close_popup.php?reload")) {
                // With no looper argument, the Handler uses the current one; this callback runs on
                // the UI thread, so the Runnable does too.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
    }

    /**
     * Replaces this screen with the manage tabs without adding a back-stack entry.
     */
    public void goBack() {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new ManageTabsFragment()).commit();
    }

}
