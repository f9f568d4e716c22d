// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver (AWS SDK for
// Android 2.6): one transfer; its listener hears the transfer's states and progress.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    TransferListener getListener() {
        return listener;
    }
}
