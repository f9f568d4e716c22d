// Stand-in for com.amazonaws.auth.CognitoCachingCredentialsProvider (AWS SDK for Android 2.6): AWS
// credentials from a Cognito identity pool. Uploads stay on this device (see TransferUtility), so
// no credentials are fetched.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
