// Stand-in for a Play services API token, passed to GoogleApiClient.Builder.addApi with its options.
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
