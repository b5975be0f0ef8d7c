/*
 * Adapts a NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener to the lg.a callback type. Each
 * call to a wraps the received lb in a new lc and hands it to the stored listener.
 */
package com.google.android.gms.internal;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

@px
public class ll extends lg.a {

    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener;

    public ll(NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void a(lb nativeCustomTemplateAd) {
        listener.onCustomTemplateAdLoaded(new lc(nativeCustomTemplateAd));
    }
}
