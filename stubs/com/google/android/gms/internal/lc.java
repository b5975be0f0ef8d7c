// Stand-in for the Google Mobile Ads SDK, which no registry serves: the public ad made from an lb.
package com.google.android.gms.internal;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class lc implements NativeCustomTemplateAd {

    final lb ad;

    public lc(lb ad) {
        this.ad = ad;
    }
}
