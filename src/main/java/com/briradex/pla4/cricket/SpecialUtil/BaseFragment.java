/*
 * Fragment base that builds its helpers when attached and tears them down in onDestroy, using the
 * host activity as context for the API client, dialog, toasts and network checks. Every helper
 * getter and dialog method relies on onAttach having run first. The dialog methods only show or
 * cancel the dialog when its state needs to change, so repeated calls are harmless. Snackbars are
 * kept in a field, so the latest one stays reachable after it is shown.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.Toast;

import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.network.ApiClient;

/**
 * Fragment counterpart of BaseActivity. Its helpers are created in onAttach(Context) and released in
 * onDestroy().
 */
public class BaseFragment extends Fragment {


    private RequestManager requestManager;
    ApiClient connectionTracker;
    private Logger logger;
    private RetryHelper retryHelper;
    private CricketRepository dataManager;
    /**
     * Holds only the most recent snackbar; each showSnackbar call overwrites it.
     */
    Snackbar snackbar;
    public AlertDialogHelper settings;
    private LoadingDialog progressDialog;
    private FormatUtil utils;
    /**
     * Set from the context passed to onAttach(Context). That context must be a FragmentActivity, or
     * the cast throws ClassCastException.
     */
    private android.support.v4.app.FragmentActivity activity;


    public RequestManager getRequestManager() {
        return requestManager;
    }

    public Logger getLogger() {
        return logger;
    }

    public ApiClient getConnectionTracker() {
        return connectionTracker;
    }

    public void setElevation(View view){

        ViewCompat.setElevation(view, 5);
    }

    /**
     * Returns the stored field, so it is null until onAttach(Context) has run.
     */
    public android.support.v4.app.FragmentActivity getHostActivity() {
        return activity;
    }



    public RetryHelper getRetryHelper() {
        return retryHelper;
    }

    public CricketRepository getDataManager() {

        // Recreate the repository once its underlying store has been closed
        if(dataManager.getRealm().isClosed()){
            dataManager=new CricketRepository();
        }
        return dataManager;
    }

    @Override
    public void onAttach(Context context) {
        // Assigned first because the ApiClient below is built from getHostActivity(), which reads
        // this field.
        activity=(android.support.v4.app.FragmentActivity)context;
        // Every attach builds new helpers and replaces any earlier ones; onDestroy releases
        // whichever set is current.
        requestManager = new RequestManager();
        connectionTracker = new ApiClient(getHostActivity());
        dataManager=new CricketRepository();
        retryHelper=new RetryHelper();
        utils=new FormatUtil();
        logger=new Logger();
        settings = new AlertDialogHelper();
        // The dialog is bound to the host activity, so it can only be shown while that activity is
        // alive.
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        super.onAttach(context);
    }

    public boolean isConnected(){
        // Same rule as the activity: TYPE_NOT_CONNECTED means disconnected.
        return NetworkUtil.getConnectivityStatus(getHostActivity()) != NetworkUtil.TYPE_NOT_CONNECTED;
    }

    public boolean isConnectionStrong(){
        // Same rule as the activity: false when the quality string is "POOR" or "UNKNOWN", true
        // for any other string.
        return !NetworkUtil.getConnectionQuality(getHostActivity()).equals("POOR") && !NetworkUtil.getConnectionQuality(getHostActivity()).equals("UNKNOWN");
    }

    public void showProgressDialog() {
        // Checking isShowing first keeps a second call from showing the dialog again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialogWithMessage(String message) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // cancel runs only on a showing dialog, so hiding twice does nothing the second time.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void hideProgressDialogWithMessage(String message) {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the helpers are released, while the host activity still
        // exists.
        hideProgressDialog();
        // Disposing the subscriptions stops results from arriving at a fragment that is being
        // destroyed.
        requestManager.dispose();
        connectionTracker.release();
        // getDataManager first replaces a closed repository with a fresh one, so close below acts
        // on the current field.
        getDataManager();
        dataManager.close();
        super.onDestroy();
    }

    public void showToast(String message) {

        // These toast helpers pass the stored activity as context, so they need onAttach to have
        // run.
        Toast.makeText(getHostActivity(),message, Toast.LENGTH_LONG).show();
    }

    public void showGenericError() {

        Toast.makeText(getHostActivity(),"Something went wrong try again later", Toast.LENGTH_LONG).show();
    }

    public void showNoInternetError() {

        Toast.makeText(getHostActivity(),"No internet connection", Toast.LENGTH_LONG).show();
    }

    public void showRecheckInternetError() {

        Toast.makeText(getHostActivity(),"Please Recheck your Internet Connection", Toast.LENGTH_LONG).show();
    }

    public void showSnackbar(View v,String message){

        // Snackbar.make searches upward from v for a suitable parent, so v must already be
        // attached to a view hierarchy.
        snackbar=Snackbar.make(v,message,Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public AlertDialogHelper getSettings() {
        return settings;
    }
}
