/*
 * Checks that an ll built around a custom template listener passes every lb given to a() on as an
 * lc wrapping that same lb, with a new lc made on each call.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class llTest {

    @Test
    public void handsEachLoadedAdOnWrappedInANewLc() {
        final List<NativeCustomTemplateAd> received = new ArrayList<>();
        ll adapter = new ll(new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                received.add(ad);
            }
        });
        // One lb is passed twice, so the final assertion shows that no lc is reused for a repeated
        // ad.
        lb ad = new lb();

        adapter.a(ad);
        adapter.a(ad);

        assertSame(ad, ((lc) received.get(0)).ad);
        assertSame(ad, ((lc) received.get(1)).ad);
        assertNotSame(received.get(0), received.get(1));
    }
}
