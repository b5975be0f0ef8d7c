/*
 * Shows labeled values in an Android list, storing keys and values in two lists that put keeps
 * aligned. put replaces the value of an existing key or appends a new pair. getView inflates or
 * reuses a row, records which key each row view shows in two weak maps, and passes the row to an
 * optional ItemViewBinder that fills it.
 */
package com.wellatra.registrasikartusim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class LabeledItemAdapter extends BaseAdapter {
    public LinkedList<String> keys;
    public LinkedList<Object> values;
    private LayoutInflater inflater;
    private int layoutRes;
    private ItemViewBinder binder;
    private Map<View, String> viewKeys;
    private Map<String, View> keyViews;

    public LabeledItemAdapter(Activity activity, int itemLayoutRes, ItemViewBinder listener) {
        keys = new LinkedList<>();
        values = new LinkedList<>();
        viewKeys = Collections.synchronizedMap(new WeakHashMap<View, String>());
        keyViews = Collections.synchronizedMap(new WeakHashMap<String, View>());
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutRes = itemLayoutRes;
        binder = listener;
    }

    public void put(String k, Object v) {
        // indexOf compares with equals, so an equal key replaces its value in place instead of
        // adding a second row.
        int i = keys.indexOf(k);

        if (i == -1) {
            keys.add(k);
            values.add(v);
        }
        else {
            values.set(i, v);
        }
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int pos) {
        // Out-of-range positions such as -1 or getCount() give null instead of throwing.
        return pos > -1 && pos < getCount() ? values.get(pos): null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must lie in 0..getCount()-1, since keys.get throws outside that range.
        final String key = keys.get(position);
        View view;

        if (convertView == null) {
            view = inflater.inflate(layoutRes, null);
        }
        else {
            view = convertView;

            String keyOld = viewKeys.get(convertView);

            if (keyOld != null) {
                // A recycled row that showed another key has that key's entry set to null, so it
                // no longer points at a view now showing different data.
                if (!keyOld.equals(key)) {
                    keyViews.put(keyOld, null);
                }
            }
        }

        viewKeys.put(view, key);
        keyViews.put(key, view);

        // Without a binder the row is returned unfilled.
        return binder != null ? binder.bind(view, key, values.get(position), position) : view;
    }

    public interface ItemViewBinder {
        public View bind(View view, String key, Object value, int position);
    }

}
