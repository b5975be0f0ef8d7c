// Stand-in for the Google Mobile Ads SDK, which no registry serves: a loaded custom template ad.
package com.google.android.gms.internal;

public class lb {
}
