/*
 * Fills a two-line spinner row whose first line is a fixed prompt string resource and whose second
 * is the current text, reusing a recycled row when one is passed in.
 */
package com.bralador.mobile3.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;

public final class SpinnerHelper {

    private LayoutInflater mInflater;
    private final int[] mViewHolderFactory = new int[]{android.R.id.text1, android.R.id.text2};
    private int mPromptResId;

    public SpinnerHelper(int promptResId) {
        mPromptResId = promptResId;
    }

    /**
     * Resolves the string resource with the group's context, then uses the text overload.
     */
    public View getSpinnerView(int position, View view, ViewGroup group, int stringResId) {
        return getSpinnerView(position, view, group, group.getContext().getString(stringResId));
    }

    public View getSpinnerView(int position, View view, ViewGroup group, String text) {
        if (view == null) {
            // The inflater is made once, from the first group's context, and reused on every later
            // call.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(group.getContext());
            }

            view = mInflater.inflate(R.layout.item_spinner_view, group, false);
        }

        ViewHolder viewHolder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);
        viewHolder.setTextViewText(android.R.id.text1, mPromptResId);
        viewHolder.setTextViewText(android.R.id.text2, text);

        return view;
    }

}
