/*
 * Shows a web page whose address comes from the "url" argument and lets the user print it once it
 * has loaded. setupWebView configures the WebView and installs a client that drives the progress
 * dialog and reveals the print button, then starts the load. print hands the WebView's print
 * adapter to the system PrintManager. goBack returns to the single-elimination screen or to the
 * plan map, depending on the "flag" argument.
 */
package com.briradex.pla4.cricket.ManageEvent.bracket.tournament;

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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

public class BracketsWebFragment extends BaseFragment{

    private String url;
    private WebView webView;
    /**
     * Records whether a page load is in progress; only setLoading changes it.
     */
    boolean loading;
    FrameLayout printButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_brackets_web_view, container, false);

        View topbar = view.findViewById(R.id.topbar);
        setElevation(topbar);

        url = getArguments().get("url").toString();
        webView = view.findViewById(R.id.webView);
        setupWebView();

        FrameLayout backLay = view.findViewById(R.id.back);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        printButton = view.findViewById(R.id.print);
        // Stays hidden until onPageFinished, so printing is offered only after a page has finished
        // loading.
        printButton.setVisibility(View.GONE);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });

        return view;
    }

    public void print() {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = getActivity().getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter;
        // On API 21 and later the job name is also passed to the adapter; older versions use the
        // unnamed overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(jobName);
        }else {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        // No attributes are set, so the builder yields defaults.
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        PrintAttributes printAttributes = builder.build();
        printManager.print(jobName, printAdapter, printAttributes);
    }

    /**
     * Setup WebView
     */
    private void setupWebView() {
        webView.clearHistory();
        // Clears history and the cache, including disk files because of the true flag, before the
        // first load.
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript and DOM storage are enabled for the page, and zoom controls and multiple
        // windows are switched on as well.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new ChromeClient(getActivity()));

        // The page callbacks drive setLoading, so the progress dialog follows each load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoading(false);
                printButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                setLoading(false);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Keeps the activity context and overrides no callbacks, so chrome events get
     * WebChromeClient's default handling.
     */
    private class ChromeClient extends WebChromeClient {

        Context context;

        public ChromeClient(Context context) {
            this.context = context;
        }

    }

    /**
     * Each call shows or hides the progress dialog to match the new state.
     */
    private void setLoading(boolean isLoading) {
        this.loading = isLoading;

        if (isLoading) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }

    }

    public void goBack(){
        Bundle bundle = getArguments();
        // Flag 2 returns to the single-elimination screen and passes its arguments back, storing
        // the "data1" value under "data". Any other flag, including a missing one read as 0, goes
        // to the plan map.
        int flag = bundle.getInt("flag");
        if(flag == 2){
            Bundle newArgs = new Bundle();
            newArgs.putInt("rounds",bundle.getInt("rounds"));
            newArgs.putInt("data",bundle.getInt("data1"));
            newArgs.putString("stage",getArguments().getString("stage"));
            newArgs.putString("elimination",getArguments().getString("elimination"));
            newArgs.putInt("n",bundle.getInt("n"));
            newArgs.putString("stage_name",getArguments().getString("stage_name"));
            Fragment fragment = new SingleEliminationFragment();
            fragment.setArguments(newArgs);
            getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
        }else{
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlanMapFragment()).commit();
        }
    }
}
