// Stand-in for com.google.android.gms.common.api.Scope (Play services base 16): an OAuth 2.0 scope
// asked for at Google sign-in.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
