// Stand-in for com.amazonaws.services.s3.AmazonS3Client (AWS SDK for Android 2.6). S3 is Amazon's
// service; uploads made through this client are stored on the device by TransferUtility.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client implements AmazonS3 {
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    @Override
    public void setRegion(Region region) {
    }
}
