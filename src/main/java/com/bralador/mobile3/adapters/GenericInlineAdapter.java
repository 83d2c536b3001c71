/*
 * Backs a spinner-style widget from a list of items, with subclasses turning each item into text
 * through getDisplayLabel. The collapsed view is a new caption-styled TextView on every call,
 * while dropdown rows reuse recycled dialog_item_select views.
 */
package com.bralador.mobile3.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.bralador.mobile3.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * List adapter consisting of an array of items
 *
 * @param <T> collection type
 */
public abstract class GenericInlineAdapter<T> extends BaseAdapter {

    /**
     * list of items
     */
    protected List<T> values = new ArrayList<T>();

    /**
     * new adapter
     *
     * @param items list of items
     */
    public GenericInlineAdapter(T[] items) {
        // The array is copied into a new ArrayList through Guava before delegating.
        this(Lists.newArrayList(items));
    }

    /**
     * new adapter
     *
     * @param items list of items
     */
    public GenericInlineAdapter(List<T> items) {
        // The list is kept as given and may be null; getCount and getItem guard for that.
        values = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero items.
        return values == null ? 0 : values.size();
    }

    @Override
    public T getItem(int position) {
        return values == null ? null : values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View recycledView, final ViewGroup parent) {
        // recycledView is ignored, so a new TextView is built for every collapsed view.
        TextView tv = new TextView(parent.getContext());
        tv.setText(getDisplayLabel(getItem(position)));
        tv.setTextAppearance(R.style.CaptionText_Link);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    @Override
    public View getDropDownView(final int position, final View recycledView, final ViewGroup parent) {
        View view = recycledView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_select, parent, false);
        }

        // The cast requires dialog_item_select's root view to be a TextView.
        TextView label = (TextView) view;
        label.setText(getDisplayLabel(getItem(position)));
        return view;
    }

    /**
     * @param item item
     * @return display label for the given item
     */
    public abstract String getDisplayLabel(@CheckForNull T item);
}
