// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Places API for
// Android, play-services-places, not served): one place an autocomplete query suggests. The
// stand-in GeoDataApi suggests none.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getFullText(CharacterStyle matchStyle);
}
