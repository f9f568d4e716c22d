/*
 * Base activity that creates a set of helpers in onCreate, hands them out through getters and
 * releases them in onDestroy. Subclasses share network checks, toast messages and one loading
 * dialog. The helper fields stay null until onCreate has run, so getters and dialog calls belong
 * after super.onCreate in a subclass.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.Toast;

import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.network.ApiClient;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {


    private RequestManager requestManager;
    ApiClient connectionTracker;
    private Logger logger;
    private CricketRepository dataManager;
    private RetryHelper retryHelper;
    AlertDialogHelper settings;
    private LoadingDialog progressDialog;
    private FormatUtil utils;


    public RequestManager getRequestManager() {
        return requestManager;
    }

    public ApiClient getConnectionTracker() {
        return connectionTracker;
    }

    public void setElevation(View view){

        // Elevation 5 goes through ViewCompat, so the call is also accepted on API levels whose
        // View has no setElevation.
        ViewCompat.setElevation(view, 5);
    }

    public void showNetworkError(){
        Toast.makeText(this, "Your Network Connection might be faulty.Please Recheck", Toast.LENGTH_LONG).show();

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
    protected void onCreate(Bundle savedInstanceState) {
        // Each onCreate builds new helpers, so a recreated activity never reuses the previous
        // instance's request manager, repository or dialog.
        requestManager = new RequestManager();
        connectionTracker = new ApiClient(this);
        dataManager=new CricketRepository();
        retryHelper=new RetryHelper();
        logger=new Logger();
        settings=new AlertDialogHelper();
        utils=new FormatUtil();
        progressDialog = new LoadingDialog(this);
        // Not cancelable, so back press or an outside tap cannot close it; only hideProgressDialog
        // or onDestroy does.
        progressDialog.setCancelable(false);
        super.onCreate(savedInstanceState);
    }


    public boolean isConnected(){
        // TYPE_NOT_CONNECTED counts as disconnected; any other value counts as connected.
        return NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED;
    }

    public boolean isConnectionStrong(){
        // Strong means the quality string is neither "POOR" nor "UNKNOWN"; any other string
        // returns true.
        return !NetworkUtil.getConnectionQuality(this).equals("POOR") && !NetworkUtil.getConnectionQuality(this).equals("UNKNOWN");
    }

    public void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Logs tag "dialog" with "1" here and "2" on hide on every call, whether or not the dialog
        // state changed.
        Logger.logInfo("dialog","1");
    }


    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        Logger.logInfo("dialog","2");

    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showGenericError() {
        Toast.makeText(this, "Something went wrong try again later", Toast.LENGTH_LONG).show();
    }

    public void showNoInternetError() {
        Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
    }

    public AlertDialogHelper getSettings() {
        return settings;
    }


    @Override
    protected void onDestroy() {
        // Subscriptions are disposed first, so no pending result reaches this screen after it is
        // destroyed.
        requestManager.dispose();
        connectionTracker.release();
        // getDataManager swaps in a fresh repository if the current one is already closed, so the
        // close below always acts on the current field.
        getDataManager();
        dataManager.close();
        // A dialog still showing is dismissed before super.onDestroy so its window is not left
        // attached to a finished activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
