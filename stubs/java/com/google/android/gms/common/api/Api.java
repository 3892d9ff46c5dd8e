// Stand-in for Google Play services: an API that a GoogleApiClient can use, with its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
}
