// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Places API for Android,
// play-services-places, not served): limits the kinds of places an autocomplete query returns.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
