// Stand-in for com.google.android.gms.common.api.Api (Play services base 16): names an API a
// GoogleApiClient is built with (Auth.GOOGLE_SIGN_IN_API, Places.GEO_DATA_API, ...).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
