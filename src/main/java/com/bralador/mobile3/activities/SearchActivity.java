/*
 * Lets the user type a symbol query in a field placed in the action bar and pick a result from a
 * SearchFragment. mSearchArgs is the bundle set as the fragment's arguments, so each text change
 * writes the query there before asking the fragment to search. The field's own text survives
 * recreation through the saved state. Picking a result returns it to the caller under EXTRA_RESULT
 * with RESULT_OK, records a symbol search event and finishes.
 */
package com.bralador.mobile3.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.trade.SearchFragment;
import com.bralador.mobile3.trade.SearchResult;
import com.bralador.mobile3.util.OnTextChanged;

import java.util.HashMap;

public class SearchActivity extends BaseActivity
                implements SearchFragment.OnSearchResultClick, OnTextChanged.Listener {
    public static final String TAG = SearchActivity.class.getSimpleName();
    public static final String EXTRA_RESULT = "extraResult";
    /**
     * Starts empty and is replaced by the restored fragment's arguments after recreation, so later
     * writes go into the fragment's own arguments.
     */
    private Bundle mSearchArgs = new Bundle();
    private EditTextX mSearchQuery;
    private SearchFragment mSearchFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        ActionBar bar = getAppActionBar();
        bar.setDisplayFlags(560);
        // Only a fresh start creates the fragment; after recreation the fragment manager has
        // already restored it into the container.
        if (savedInstanceState == null) {
            mSearchFragment = new SearchFragment();
            // A missing or null extraQuery is stored as an empty string, so the fragment always
            // finds the key.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("extraQuery") != null) {
                mSearchArgs.putString("extraQuery", getIntent().getExtras().getString("extraQuery"));
            }else {
                mSearchArgs.putString("extraQuery", "");
            }
            mSearchFragment.setArguments(mSearchArgs);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mSearchFragment).commit();
        } else {
            mSearchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(
                                            R.id.fragment_container);
            if (mSearchFragment != null && mSearchFragment.getArguments() != null) {
                mSearchArgs = mSearchFragment.getArguments();
            }
        }
        // Inflated with no parent because it goes into the action bar as custom navigation rather
        // than into the content layout.
        mSearchQuery = (EditTextX)getLayoutInflater().inflate(R.layout.item_search_field,
                                                              null, false);
        // Saved text takes precedence over the intent's query, so after recreation the field keeps
        // what the user had typed.
        if (savedInstanceState != null) {
            mSearchQuery.setText(savedInstanceState.getString("extraQuery"));
        } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("extraQuery") != null) {
            mSearchQuery.setText(getIntent().getExtras().getString("extraQuery"));
        }
        // Moves the cursor to the end of any prefilled text.
        mSearchQuery.setSelection(mSearchQuery.length());
        // The helper reports text changes in mSearchQuery back to onTextViewChanged; it is not
        // kept in a field.
        new OnTextChanged(this, mSearchQuery, 4);
        bar.setCustomNav(mSearchQuery);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("extraQuery", mSearchQuery.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextViewChanged(int id, android.widget.TextView view, String text) {
        // A null text is stored as an empty string, but doSearch still receives the raw value.
        mSearchArgs.putString("extraQuery", (text != null ? text : ""));
        if (mSearchFragment != null) {
            mSearchFragment.doSearch(text);
        }
    }
    @Override
    public void onSearchResultClick(SearchResult result) {
        Intent intent = new Intent();
        // result.result is what the caller gets back, while result.text is only sent as the
        // tracked symbol.
        intent.putExtra(EXTRA_RESULT, result.result);
        setResult(Activity.RESULT_OK, intent);
        HashMap<String, String> attr_map = Maps.newHashMap();
        attr_map.put("symbol", result.text);
        Tracker.track(new Action("Symbol Search",
                                 VendorType.LOCALYTICS, attr_map, ""));
        finish();
    }
}
