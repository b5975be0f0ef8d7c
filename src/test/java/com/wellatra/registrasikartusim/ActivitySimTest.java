/*
 * Opens the provider list screen and checks each of its five rows for the expected label and icon.
 * Tapping a row must start ActivityMain with the row index as the provider extra. A banner AdView
 * must be the first child of the ad container.
 */
package com.wellatra.registrasikartusim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySimTest {

    @Test
    public void listsTheFiveProvidersAndOpensTheTappedOne() {
        ActivitySim activity = Robolectric.buildActivity(ActivitySim.class).setup().get();
        // Idling the main looper lets posted list filling and layout run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list_view);
        String[] names = {"Pengguna Telkomsel", "Pengguna Indosat", "Pengguna XL Axiata",
                "Pengguna Smartfreen", "Pengguna Tri"};
        int[] icons = {R.drawable.cat_telkomsel_70dp, R.drawable.cat_indosat_70dp, R.drawable.cat_xl_70dp,
                R.drawable.cat_smartfren_70dp, R.drawable.cat_tri_70dp};

        assertEquals(5, list.getCount());
        for (int n = 0; n < 5; n++) {
            // getChildAt only returns rows that are laid out. All five are read here, so child
            // index n must match position n.
            View row = list.getChildAt(n);
            assertEquals(names[n], ((TextView) row.findViewById(R.id.text)).getText().toString());
            ImageView icon = row.findViewById(R.id.imageView);
            assertEquals(icons[n], shadowOf(icon.getDrawable()).getCreatedFromResId());

            // Position and id are both n, and the provider extra must equal that position.
            list.performItemClick(row, n, n);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
            assertEquals(n, started.getIntExtra("provider", -1));
        }
        assertTrue(((LinearLayout) activity.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
    }
}
