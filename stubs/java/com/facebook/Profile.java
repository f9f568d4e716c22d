// Stand-in for com.facebook.Profile (Facebook Android SDK 4.38): the public profile of the user who
// logged in, here the test identity of GraphRequest.me. Setting the current profile tells the
// ProfileTrackers that are tracking.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        ProfileTracker.notifyChanged(old, profile);
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
