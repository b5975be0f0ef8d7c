/*
 * Tests LabeledItemAdapter as a keyed list. put() keeps insertion order but overwrites existing
 * keys, and getItem() gives null out of range. getView() inflates the row layout when no view is
 * given, then hands the view to the binder, which here records key=value@position.
 */
package com.wellatra.registrasikartusim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabeledItemAdapterTest {

    /**
     * The binder fills this list in call order, so the test can check which rows were bound and
     * with what.
     */
    private final List<String> bound = new ArrayList<>();
    private final LabeledItemAdapter adapter = new LabeledItemAdapter(
            Robolectric.buildActivity(Activity.class).get(), R.layout.activity_sim_row,
            new LabeledItemAdapter.ItemViewBinder() {
                @Override
                public View bind(View view, String key, Object value, int position) {
                    bound.add(key + "=" + value + "@" + position);
                    return view;
                }
            });

    @Test
    public void putAppendsNewKeysAndReplacesExistingOnesInPlace() {
        adapter.put("a", 1);
        adapter.put("b", 2);
        // Putting a again replaces its value at position 0 instead of adding a third entry,
        // leaving a count of 2 and items 3 then 2.
        adapter.put("a", 3);

        assertEquals(2, adapter.getCount());
        assertEquals(3, adapter.getItem(0));
        assertEquals(2, adapter.getItem(1));
        assertNull(adapter.getItem(-1));
        assertNull(adapter.getItem(2));
    }

    @Test
    public void getViewInflatesOrReusesTheRowAndBindsIt() {
        adapter.put("a", 1);
        adapter.put("b", 2);

        View row = adapter.getView(1, null, null);
        assertNotNull(row.findViewById(R.id.text));
        // Passing the returned row back as convertView must reuse it rather than inflate a new
        // one.
        assertSame(row, adapter.getView(0, row, null));
        assertEquals(Arrays.asList("b=2@1", "a=1@0"), bound);
    }
}
