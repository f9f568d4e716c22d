// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferState (AWS SDK for
// Android 2.6): the states the stand-in TransferUtility reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
