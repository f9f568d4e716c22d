// Stand-in for com.amazonaws.services.s3.AmazonS3 (AWS SDK for Android 2.6): the S3 client
// interface TransferUtility uploads through.
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;

public interface AmazonS3 {
    void setRegion(Region region);
}
