// Stand-in for the Google Mobile Ads SDK, which no registry serves: the marker annotation on ll.
package com.google.android.gms.internal;

public @interface px {
}
