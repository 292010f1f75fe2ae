// Stand-in for Google Play services (common.api), which has no jar on Maven Central. Written from
// this app's calls only: an access scope asked for at sign-in, by its address.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
