// Stand-in for the Google Mobile Ads SDK, which no registry serves: the custom template ad
// listener, and the base class that ll extends.
package com.google.android.gms.internal;

public interface lg {

    void a(lb ad);

    abstract class a implements lg {
    }
}
