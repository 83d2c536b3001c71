/*
 * Fragment that shows a centered, medium-size text view labelled with its runtime class name and
 * an "index" argument.
 */
package com.bralador.mobile3.app;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile3.util.TypefaceHelper;

/**
 * A placeholder fragment that shows a text view.
 */
public class TextFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An arguments Bundle is required; a missing "index" reads as 0, so a subclass named
        // HomeFragment with index 2 shows "HomeFragment: 2".
        return createTextViewPlaceholder(getClass().getSimpleName() + ": " + getArguments().getInt("index"));
    }

    /**
     * Subclasses can call this to get the same centered, Roboto-styled label with other text.
     */
    protected TextView createTextViewPlaceholder(String label) {
        TextView view = new TextView(getActivity());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        view.setTypeface(TypefaceHelper.getTypeface(getActivity(), "Roboto-Regular.otf"));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The boolean is written before the superclass saves its own state.
        outState.putBoolean("19917", true);
        super.onSaveInstanceState(outState);
    }
}
