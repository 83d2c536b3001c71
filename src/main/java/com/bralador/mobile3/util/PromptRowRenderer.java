package com.bralador.mobile3.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile3.R;

/**
 * Draws the closed row of a ticket spinner: the prompt title above the selected value
 * (layout item_trade_prompt), reusing convertView when one is given.
 */
public class PromptRowRenderer {
    private final int titleResId;

    public PromptRowRenderer(int titleResId) {
        this.titleResId = titleResId;
    }

    public View getView(int position, View convertView, ViewGroup parent, CharSequence text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_prompt, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.prompt_text)).setText(titleResId);
        ((TextView) convertView.findViewById(R.id.selection)).setText(text);
        return convertView;
    }
}
