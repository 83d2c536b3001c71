/*
 * Lets the user pick one comparison symbol for a chart, either from a checkbox list of suggestions
 * or by searching. Display names come from one string array and the matching symbols from a
 * parallel one; the saved comparison from ChartSettings starts checked, and is inserted at index 1
 * of both arrays when it is not among the suggestions. Checking a box reports its symbol through
 * OnSymbolSelectedListener, or null for "None", so the listener must be set before the user
 * interacts. Submitting the search field opens SearchActivity with request code 2, and a returned
 * result is reported the same way before the host activity finishes.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.app.BaseListContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChartComparisonsFragment extends BaseListContentFragment implements TextView.OnEditorActionListener {

    private EditTextX mSearchField;

    private OnSymbolSelectedListener mSymbolListener;

    /**
     * Sentinel for no comparison; when its box is checked the listener receives null.
     */
    private String mSelectedSymbol = "None";

    /**
     * Same order and length as the adapter's display names, so one index finds both a label and
     * its symbol.
     */
    private String[] mSymbols;

    public interface OnSymbolSelectedListener {
        public void onSymbolSelected(String comparisonSymbol);
    }

    /**
     * Shows one checkbox per suggestion and redraws on every change, so only the box matching
     * mSelectedSymbol stays checked.
     */
    private class CheckboxArrayAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        private String[] mSuggestions;

        // BaseAdapter is a wrapper around a given array of strings
        public CheckboxArrayAdapter(String[] suggestions) {
            mSuggestions = suggestions;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mSuggestions[position];
        }

        @Override
        public int getCount() {
            return mSuggestions.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox cb;
            LayoutInflater inflater = getLayoutInflater(null);

            if (convertView != null) {
                cb = (CheckBox) (((LinearLayout) convertView.findViewById(android.R.id.widget_frame)).getChildAt(0));
                // The listener is detached before setChecked restores state, so recycling a row
                // does not fire a selection.
                cb.setOnCheckedChangeListener(null);
            } else {
                convertView = inflater.inflate(R.layout.preference_holo, null);
                cb = new CheckBox(getActivity());
                // Not focusable, so a tap on the row still reaches onListItemClick.
                cb.setFocusable(false);
                LinearLayout widgetFrame = (LinearLayout) convertView.findViewById(android.R.id.widget_frame);
                widgetFrame.addView(cb);
            }

            if (mSymbols[position].equals(mSelectedSymbol)) {
                cb.setChecked(true);
            }
            else {
                cb.setChecked(false);
            }
            cb.setOnCheckedChangeListener(this);
            // The tag carries the row's symbol, which onCheckedChanged reads back.
            cb.setTag(mSymbols[position]);

            TextView title = (TextView) convertView.findViewById(android.R.id.title);
            title.setText(mSuggestions[position]);

            return convertView;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Unchecking changes nothing but the redraw; checking A while B was selected
                // stores A, and the redraw clears B.
                mSelectedSymbol = (String) buttonView.getTag();

                if (mSelectedSymbol.equals("None")) {
                    mSymbolListener.onSymbolSelected(null);
                }
                else {
                    mSymbolListener.onSymbolSelected(mSelectedSymbol);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved comparison is reloaded every time the view is created; a null value becomes
        // "None".
        mSelectedSymbol = ChartSettings.loadSettings(getActivity()).getComparison();
        if (mSelectedSymbol == null) {
            mSelectedSymbol = "None";
        }
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mSearchField = (EditTextX) inflater.inflate(R.layout.item_search_field_charts, null, false);
        mSearchField.setOnEditorActionListener(this);
        // The header row has no widget_frame, so onListItemClick ignores taps on it.
        getListView().addHeaderView(mSearchField);

        String[] suggestions = getResources().getStringArray(R.array.chart_suggested_comparisons);
        mSymbols = getResources().getStringArray(R.array.chart_suggested_comparisons_symbols);

        // For example, symbols [None, A, B] with saved X become [None, X, A, B], and the names
        // array gets X as its label at the same index.
        if (!Arrays.asList(mSymbols).contains(mSelectedSymbol)) {
            List<String> symbolList = new ArrayList<String>();
            Collections.addAll(symbolList, mSymbols);
            symbolList.add(1, mSelectedSymbol);
            mSymbols = symbolList.toArray(new String[mSymbols.length + 1]);

            List<String> list = new ArrayList<String>();
            Collections.addAll(list, suggestions);
            list.add(1, mSelectedSymbol);
            suggestions = list.toArray(new String[suggestions.length + 1]);
        }

        setListAdapter(new CheckboxArrayAdapter(suggestions));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        setContentShown(true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Blank or whitespace-only text is ignored; the untrimmed text is sent as the query.
            if (v.getText() != null && v.getText().toString().trim().length() > 0) {
                // Show search screen with search query
                Intent searchIntent = SearchActivity.createIntent(getActivity());
                Bundle extras = new Bundle();
                extras.putString("extraQuery", v.getText().toString());
                searchIntent.putExtras(extras);
                startActivityForResult(searchIntent, 2);
                return false;
            }
        }

        return false;
    }

    public void setOnSymbolSelectedListener(OnSymbolSelectedListener listener) {
        mSymbolListener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows without a widget_frame, such as the search header, are ignored.
        View widgetFrame = v.findViewById(android.R.id.widget_frame);
        if (widgetFrame == null) {
            return;
        }
        CheckBox checkbox = (CheckBox) ((LinearLayout) widgetFrame).getChildAt(0);
        // Toggling fires onCheckedChanged, which reports and stores the selection.
        checkbox.toggle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the search launched from onEditorAction.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked result is expected as a serializable ResultDO under "extraResult".
                MarkitLookupDO.ResultDO quote = (MarkitLookupDO.ResultDO) data.getSerializableExtra("extraResult");
                if (quote != null && mSymbolListener != null) {
                    mSymbolListener.onSymbolSelected(quote.getSymbol());
                    // After reporting, the host activity closes; a missing quote or listener
                    // consumes the result with no action.
                    getActivity().finish();
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isContentEmpty() {
        // The content is never treated as empty, so the list is always shown.
        return false;
    }
}
