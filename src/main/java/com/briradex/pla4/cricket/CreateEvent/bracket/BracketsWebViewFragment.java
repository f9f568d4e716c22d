/*
 * Fetches an elimination bracket from the server as HTML and shows it in a WebView, with a
 * progress dialog tied to page-load events and a print path. onCreateView configures the WebView
 * first, then posts the stage, group and scorecard data to a single- or double-elimination
 * endpoint picked from the "elimination" argument. The response string is loaded straight into the
 * WebView. Back navigation uses the "flag" argument to choose between the single-elimination setup
 * screen and stage details.
 */
package com.briradex.pla4.cricket.CreateEvent.bracket;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BracketsWebViewFragment extends BaseFragment {

    private WebView webView;
    /**
     * Set only through setLoading, so it matches whether the progress dialog was last shown or
     * hidden.
     */
    boolean isLoading;

    /**
     * Hidden when the view is created; printPage runs only through this button's listener.
     */
    FrameLayout printButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_brackets_web_view, container, false);

        setElevation(view.findViewById(R.id.topbar));

        webView = view.findViewById(R.id.webView);
        // Configured before the request so the client callbacks and settings are in place by the
        // time the HTML arrives.
        configureWebView();

        JSONObject requestObject = new JSONObject();
        try {
            // get followed by toString sends whatever type the caller stored as a string.
            requestObject.put("stage", getArguments().get("stage").toString());
            requestObject.put("group", getArguments().get("group").toString());
            requestObject.put("plangame", getDataManager().getScorecardPlanGame());
            requestObject.put("basicdata", getDataManager().getScorecardBasicData());
            String url;

            // Only the exact text "double elimination" picks the double endpoint; any other value
            // uses "create_brackets".
            if (getArguments().getString("elimination").equals("double elimination")) {
                url = "create_brackets_double";
            } else {
                url = "create_brackets";
            }
            requestBrackets(requestObject, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        printButton = view.findViewById(R.id.print);
        printButton.setVisibility(View.GONE);

        getDataManager().setCurrentPage("BracketsWebView");

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPage();
            }
        });
        return view;
    }

    private void requestBrackets(JSONObject requestObject, String url) {
        // When offline, nothing is posted and no progress dialog opens, only the no-internet
        // message.
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post(url, requestObject, new ApiClient.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    // The HTML is loaded with no base URL, so relative links in it have nothing to
                    // resolve against; loading it also fires the page callbacks, which drive the
                    // dialog through setLoading.
                    webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                    hideProgressDialog();
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    // Server failures get the generic error; the no-internet message is kept for
                    // the offline check above.
                    showGenericError();
                }
            });
        } else {
            showNoInternetError();
        }

    }

    /**
     * Sends the current WebView content to the system print service under the app name plus "
     * Document".
     */
    public void printPage() {
        PrintManager printManager = (PrintManager) getHostActivity().getSystemService(Context.PRINT_SERVICE);

        String jobName = getHostActivity().getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter;

        // The overload that takes a job name exists only from API 21, so older devices use the
        // no-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            printAdapter = webView.createPrintDocumentAdapter(jobName);
        else
            printAdapter = webView.createPrintDocumentAdapter();

        // Default attributes leave paper size and similar choices to the system print dialog.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    private void configureWebView() {
        // Clearing history and the cache, including disk files because of true, keeps content from
        // an earlier bracket from showing.
        webView.clearHistory();
        webView.clearCache(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Script and DOM storage are enabled so the returned HTML can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setLayoutParams(
                new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new BracketsChromeClient(getHostActivity()));

        webView.setWebViewClient(new WebViewClient() {
            // Page start, finish and error all go through setLoading, so the shared progress
            // dialog follows the page's load state.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoading(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                setLoading(false);
            }
        });
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
        if (isLoading) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    public void goBack() {
        Bundle bundle = getArguments();
        // Flag 2 means the screen was opened from the single-elimination setup, so its arguments
        // are rebuilt, mapping "data1" back to "data"; any other flag returns to stage details.
        if (bundle.getInt("flag") == 2) {
            Bundle bund = new Bundle();
            bund.putInt("rounds", bundle.getInt("rounds"));
            bund.putInt("data", bundle.getInt("data1"));
            bund.putString("stage", getArguments().getString("stage"));
            bund.putString("elimination", getArguments().getString("elimination"));
            bund.putInt("n", bundle.getInt("n"));
            bund.putString("stage_name", getArguments().getString("stage_name"));
            Fragment selectedFragment = new SingleEliminationFragment();
            selectedFragment.setArguments(bund);


            getFragmentManager().beginTransaction().replace(R.id.create_container, selectedFragment).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
        }
    }

    /**
     * Keeps the host context and overrides nothing, so browser-chrome events get WebChromeClient's
     * default handling.
     */
    private class BracketsChromeClient extends WebChromeClient {

        Context ctx;

        public BracketsChromeClient(Context context) {
            super();
            ctx = context;
        }
    }
}
