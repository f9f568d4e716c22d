// Stand-in for com.amazonaws.regions.Regions (AWS SDK for Android 2.6): the AWS regions the app
// names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1,
    AP_SOUTH_1
}
