// Stand-in for com.amazonaws.regions.Region (AWS SDK for Android 2.6): an AWS region a client is
// pointed at.
package com.amazonaws.regions;

public final class Region {
    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }

    @Override
    public String toString() {
        return region.name();
    }
}
