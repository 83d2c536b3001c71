/*
 * Lets the user choose and order which columns (or, for the "dashboard" setting type, which
 * modules) are shown, starting from a JSON raw resource that defines the valid columns, their
 * sections and the defaults. The saved choice is read from AccountSettings and flattened into one
 * row list: a visible header, the visible columns in saved order, a hidden divider, then the
 * hidden columns grouped under section sub headers. Every change (checkbox, dialog button, drag,
 * restore defaults) edits mVisibleColumnList and then goes through updateVisibleList, which saves
 * it, saves the sort column again and rebuilds the rows. The sort setting is stored as a 1-based
 * position in the visible list, so the fragment tracks the sort column by name and converts it
 * back on each save and on pause.
 */
package com.bralador.mobile3.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.CustomColumnTO;
import com.bralador.mobile3.widget.ReorderableCustomColumnListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that allows rows to be reordered for editing custom columns.
 */
public class CustomColumnPickerFragment extends BaseListContentFragment
        implements MessageDialogFragment.OnMessageDialogClick {

    /**
     * Argument keys: the raw resource id of the column JSON and the setting type, which is the
     * AccountSettings key and also switches dashboard mode.
     */
    public static final String ARG_COLUMNS_FILE = "columnsRawId";
    public static final String ARG_SETTINGS_TYPE = "settingsType";

    /**
     * Fragment tags that onClick uses to tell which confirmation dialog answered.
     */
    private static final String TAG_COLUMN_DESC = "tagColumnDesc";
    private static final String TAG_DEFAULTS  = "tagDefaults";

    /**
     * Flat row list backing the adapter, rebuilt as a whole by setData after each change.
     */
    private ArrayList<HeaderOrColumn> mData = Lists.newArrayList();
    /**
     * Ordered keys of the visible columns, parsed from the saved comma-separated setting; it may
     * hold keys that are not valid columns, which get no row.
     */
    private ArrayList<String> mVisibleColumnList = Lists.newArrayList();
    private String mSettingType;
    /**
     * Column string as first loaded, kept across recreation through the saved state.
     */
    private String mOldVisibleColumns;
    /**
     * Row marking where hidden columns start; it is found again with indexOf, which matches this
     * exact instance because HeaderOrColumn does not override equals.
     */
    private HeaderOrColumn mHiddenColumnDivider;
    private EditCustomColumnsAdapter mAdapter;
    private CustomColumnTO mCustomColumnTO;
    /**
     * Name of the sort column, so the sort still points at the same column after it moves.
     */
    private String mSortColumn;
    /**
     * The stored sort column is 1-based and 0 means no sort.
     */
    private static final int defaultSortColumn = 0;
    private static final int defaultSortDirection = 1;
    private boolean isDashboard = false;

    public static CustomColumnPickerFragment newInstance() {
        return new CustomColumnPickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here and set to true by updateVisibleList, so it stays true only if something
        // changed while this screen was open.
        AccountSettings.modulesCustomized = false;
        if (getArguments() != null) {
            // readJsonFile returns null on failure, which leaves the list empty instead of
            // throwing.
            mCustomColumnTO = readJsonFile(getArguments().getInt(ARG_COLUMNS_FILE));
            mSettingType = getArguments().getString(ARG_SETTINGS_TYPE);
        }
        isDashboard = mSettingType.equals("dashboard");
        getActivity().setTitle(isDashboard?R.string.dashboard_editor:R.string.column_editor);

        mAdapter = new EditCustomColumnsAdapter(getActivity());
        setListAdapter(mAdapter);

        // Restored before setData so getHeadersOrColumns does not replace it with the current
        // value.
        if (savedInstanceState != null) {
            mOldVisibleColumns = savedInstanceState.getString("originalColumns");
        }
        // Must run before the sort lookup below, because it fills mVisibleColumnList.
        mAdapter.setData();

        if(savedInstanceState == null) {
            int[] colSort = AccountSettings.getColumnSort(mSettingType, defaultSortColumn, defaultSortDirection);
            int colIndex = colSort[0];
            // A stored index past the end falls back to the first column, e.g. index 5 with
            // visible [a, b, c] gives 1, so "a".
            if (colIndex != 0) {
                if (colIndex > mVisibleColumnList.size()) {
                    colIndex = 1;
                }
                mSortColumn = mVisibleColumnList.get(colIndex - 1);
            }
        } else {
            //restore the saved sort column
            mSortColumn = savedInstanceState.getString("columnName");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_restore_default, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restore_default) {
            // The answer comes back through onClick under TAG_DEFAULTS, since this fragment is set
            // as the target.
            MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(0,
                    isDashboard?R.string.dashboard_editor_defaults:R.string.column_editor_defaults,
                    R.string.dialog_yes_restore, R.string.dialog_never_mind);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), TAG_DEFAULTS);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ListView onCreateListView(Context context, LayoutInflater inflater, Bundle savedInstanceState) {
        return (ListView) inflater.inflate(R.layout.include_custom_columns, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are built in onCreate, so the list can be shown at once.
        setContentShown(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the sort as a position again, since columns may have been reordered or removed.
        saveColumnSort();
    }

    /**
     * Replaces the visible list with the defaults and saves them; with no JSON loaded it saves an
     * empty list.
     */
    private void restoreDefaults() {
        mVisibleColumnList.clear();
        if (mCustomColumnTO != null) {
            mVisibleColumnList = (ArrayList<String>)mCustomColumnTO.getDefaultColumns();
        }
        mAdapter.updateVisibleList();
    }

    /**
     * Example: sort column "b" in [a, b, c] is at index 1, stored as 2 with the existing
     * direction; if "b" is no longer visible, index -1 stores 0 (no sort) with the default
     * direction.
     */
    private void saveColumnSort() {
        int index = mVisibleColumnList.indexOf(mSortColumn);
        int direction = defaultSortDirection;
        if (index != -1) {
            direction = AccountSettings.getColumnSort(mSettingType, defaultSortColumn, defaultSortDirection)[1];
        }
        AccountSettings.setColumnSort(mSettingType, index + 1, direction); //index converts to column index since 0 means no sort
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putString("originalColumns", mOldVisibleColumns);
        outState.putString("columnName", mSortColumn);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // show dialog when clicked
        String value = mData.get(position).mValue;
        // Only column rows reach here, because isEnabled disables header rows; dashboard rows are
        // toggled by tapping the row container instead.
        if (!Strings.isNullOrEmpty(value) && !isDashboard) {
            MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(
                    getStringId(getActivity(), "label_" + value),
                    getStringId(getActivity(), "desc_" + value),
                    mVisibleColumnList.contains(value)?R.string.dialog_remove:R.string.dialog_add,
                    R.string.dialog_close);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTargetFragment(this, 0);
            // The column key travels with the dialog so onClick knows which column to add or
            // remove.
            dialog.setStringTag(value);
            dialog.show(getFragmentManager(), TAG_COLUMN_DESC);
        }
    }

    @Override
    public void onClick(MessageDialogFragment fragment, int which) {
        // Button 0 is the confirming button in both dialogs; the dialog is dismissed whatever was
        // pressed.
        if (TAG_COLUMN_DESC.equals(fragment.getTag())) {
            if (which == 0) { //remove from or add to visible column list
                String value = fragment.getStringTag();
                if (mVisibleColumnList.contains(value)) {
                    mVisibleColumnList.remove(value);
                } else {
                    mVisibleColumnList.add(value);
                }
                mAdapter.updateVisibleList();
            }
        } else if (TAG_DEFAULTS.equals(fragment.getTag())) {
            if (which == 0) {
                restoreDefaults();
            }
        }
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState(
                "android:phone:" + mSettingType + ":edit_columns",
                VendorType.ANALYTICS));
    }

    /**
     * Looks up a string resource by name at runtime; Resources.getIdentifier returns 0 when no
     * such resource exists.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Returns an empty string instead of failing when the named resource is missing.
     */
    public static String getStringLabel(Context context, String name) {
        int rId = getStringId(context, name);
        if (rId > 0) {
            return context.getString(rId);
        }
        return "";
    }

    /**
     * Builds the rows and, as side effects, sets mVisibleColumnList, mHiddenColumnDivider and, the
     * first time, mOldVisibleColumns.
     */
    private List<HeaderOrColumn> getHeadersOrColumns(Context context) {
        List<HeaderOrColumn> result = Lists.newArrayList();
        if (mCustomColumnTO == null) {
            return result;
        }
        String visibleCols = AccountSettings.getColumns(mSettingType, mCustomColumnTO.defaultColumns);
        // Keeps only the first value seen, so later rebuilds do not overwrite it.
        if (mOldVisibleColumns == null) mOldVisibleColumns = visibleCols;
        result.add(HeaderOrColumn.createHeader(context
                .getString(isDashboard?R.string.module_visible:R.string.section_visible)));
        mVisibleColumnList = CustomColumnTO.getColumnList(visibleCols);
        // add visible columns in order
        for (String key : mVisibleColumnList) {
            // Saved keys not in the JSON definition stay in the list but get no row.
            if (mCustomColumnTO.isValidColumn(key)) {
                result.add(HeaderOrColumn.createColumn(key));
            }
        }

        // add hidden columns second, grouped by section
        if (mCustomColumnTO.sections.length > 0) {
            // Without sections there is no divider, so mData.indexOf(mHiddenColumnDivider) returns
            // -1 in getView and OnMoveItem.
            mHiddenColumnDivider = HeaderOrColumn.createHeader(context
                    .getString(isDashboard?R.string.module_hidden:R.string.section_hidden));
            result.add(mHiddenColumnDivider);
        }

        for (CustomColumnTO.SectionTO section : mCustomColumnTO.sections) {
            List<String> sectionColumns = section.getList();
            int sectionStart = result.size();
            int startCount = 0;
            for (String key : sectionColumns) {
                if (!mVisibleColumnList.contains(key)) {
                    result.add(HeaderOrColumn.createColumn(key));
                    ++startCount;
                }
            }
            // The sub header goes in front of the section's hidden columns, e.g. section "x" with
            // hidden d, e gives [sub header x, d, e]; a section whose columns are all visible adds
            // nothing.
            if (startCount > 0 && !Strings.isNullOrEmpty(section.name)) {
                //only add section header if the section has hidden columns
                result.add(sectionStart, HeaderOrColumn.createSubHeader(
                        getStringLabel(context, "section_" + section.name)));
            }
        }
        return result;
    }

    /**
     * Adapter over mData that also takes drag moves from the reorderable list view.
     */
    private class EditCustomColumnsAdapter extends BaseAdapter
            implements ReorderableCustomColumnListView.ReorderAdapter {

        private LayoutInflater mInflater;

        public EditCustomColumnsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            HeaderOrColumn hc = getItem(position);
            int resId = -1;
            View view;
            switch (getItemViewType(position)) {
            case HeaderOrColumn.TYPE_COLUMN:
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.item_custom_column, container, false);
                } else {
                    view = convertView;
                }
                ViewHolder vh = ViewHolder.resolveViewHolder(view, mViewHolderFactory);
                // The drag handle passes touches to the list view's own listener, which starts the
                // drag.
                vh.getView(R.id.knurling).setOnTouchListener(
                        ((ReorderableCustomColumnListView) getListView())
                                .mTouchListener);
                final CheckBox enableBox = (CheckBox)vh.getView(R.id.enable);
                FrameLayout columnContainer = (FrameLayout)vh.getView(R.id.column_container);
                ImageView knurling = vh.getImageView(R.id.knurling);

                // The row position is stored on the checkbox because recycled views change
                // position; the listener is cleared first so setChecked does not fire the previous
                // row's handler.
                enableBox.setTag(position);
                enableBox.setOnCheckedChangeListener(null);
                //only visible columns are checked
                enableBox.setChecked(position < mData.indexOf(mHiddenColumnDivider));
                enableBox.setVisibility(View.VISIBLE);
                knurling.setVisibility(View.VISIBLE);
                // Adding or removing a column rebuilds every row, which moves the column between
                // the visible and hidden parts.
                enableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = (Integer)buttonView.getTag();
                        HeaderOrColumn item = mData.get(position);
                        if (isChecked) {
                            if (!mVisibleColumnList.contains(item.mValue)) {
                                mVisibleColumnList.add(item.mValue);
                            }
                        } else {
                            mVisibleColumnList.remove(item.mValue);
                        }
                        updateVisibleList();
                    }
                });
                // On the dashboard, tapping the row flips the current checked state, like pressing
                // the checkbox.
                if (isDashboard) {
                    InstrumentationCallbacks.setOnClickListenerCalled(columnContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = enableBox.isChecked();
                            int position = (Integer) enableBox.getTag();
                            HeaderOrColumn item = mData.get(position);
                            if (!isChecked) {
                                if (!mVisibleColumnList.contains(item.mValue)) {
                                    mVisibleColumnList.add(item.mValue);
                                }
                            } else {
                                mVisibleColumnList.remove(item.mValue);
                            }
                            updateVisibleList();
                        }
                    });
                }
                // With one visible module it sits at position 1, right after the header; its
                // checkbox, handle and row tap are removed so the last visible module cannot be
                // hidden or dragged.
                if (isDashboard && mVisibleColumnList.size() == 1 && position == 1) {
                    enableBox.setVisibility(View.INVISIBLE);
                    knurling.setVisibility(View.INVISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(columnContainer, null);
                }
                // The label comes from the "label_" + key string resource; TDALog.v traces each
                // key.
                if (hc.mValue != null && !hc.mValue.isEmpty()) {
                    TDALog.v("###Custom", hc.mValue);
                    resId = getStringId(getActivity(), "label_" + hc.mValue);
                    if (isDashboard) {
                        vh.getTextView(R.id.column).setTextAppearance(R.style.Body1Text_Primary);
                    } else {
                        vh.getTextView(R.id.column).setTextAppearance(R.style.Body1Text_Link);
                    }
                    vh.setTextViewText(R.id.column, resId);
                }
                break;
            case HeaderOrColumn.TYPE_SUB_HEADER:
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.simple_sub_header, container, false);
                } else {
                    view = convertView;
                }
                ((TextView)view.findViewById(R.id.sub_header)).setText(hc.mValue);
                break;
            case HeaderOrColumn.TYPE_HEADER: //just a simple header
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.simple_header, container, false);
                } else {
                    view = convertView;
                }
                ((TextView) view.findViewById(R.id.header)).setText(hc.mValue);
                view.findViewById(R.id.header).setTag(hc.mValue);
                break;
            default:
                view = convertView;
            }
            return view;
        }
        /**
         * View ids that ViewHolder.resolveViewHolder looks up for column rows.
         */
        private final int[] mViewHolderFactory = { R.id.column, R.id.knurling, R.id.enable, R.id.column_container };

        /**
         * Headers and sub headers can't be clicked; only column rows can.
         */
        public boolean isEnabled(int position) {
            return getItem(position).mType == HeaderOrColumn.TYPE_COLUMN;
        }

        public void setData() {
            mData.clear();
            mData.addAll(getHeadersOrColumns(mInflater.getContext()));
            notifyDataSetChanged();
        }

        public HeaderOrColumn getItem(int position) {
            return mData.get(position);
        }

        /**
         * Ids are positions, and hasStableIds is false, because the row list is rebuilt after each
         * change.
         */
        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return HeaderOrColumn.MAX_TYPES;
        }

        public int getItemViewType(int position) {
            HeaderOrColumn item = getItem(position);
            return item != null ? item.mType : -1;
        }

        public int getCount() {
            return mData.size();
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Example with rows [H, a, b, c, hidden, d] where hiddenIndex is 4: moving d from 5 to 2
         * inserts it at visible index 1, giving [a, d, b, c]; moving b from 2 to 5 removes it and,
         * since 5 > 4, it stays hidden.
         */
        public void OnMoveItem(int fromPosition, int toPosition, boolean force) {
            TDALog.v("QQQ", "onMoveItem from: " + fromPosition + " to: " + toPosition);
            // (header)(visibleCol1)(visibleCol2)(hidden header)(hiddenCol1)(hiddenCol2)
            final int hiddenIndex = mData.indexOf(mHiddenColumnDivider); // find the index of "hidden" header
            // Row 0 is the visible header, so row positions are one ahead of visible-list indices.
            int toVisibleIndex = toPosition - 1;
            if (toVisibleIndex < 0) {
                toVisibleIndex = 0;
            }

            // A column above the divider is visible, so it is removed before being placed again.
            String colValue = mAdapter.getItem(fromPosition).mValue;
            // remove this column from the current location of visible list
            if(fromPosition < hiddenIndex) {
                mVisibleColumnList.remove(colValue);
            }
            // every item before "hiddenIndex" is at a valid visible position;
            // on the dashboard a forced move always goes to the hidden list
            if ((isDashboard?(force?mData.size():toPosition):toPosition) <= hiddenIndex) {
                // A drop on the divider itself (toPosition == hiddenIndex) still counts as visible
                // and is clamped to the end of the list.
                if (toVisibleIndex > mVisibleColumnList.size()) {
                    toVisibleIndex = mVisibleColumnList.size();
                }
                //insert the value into the visible list at the dropped position.
                mVisibleColumnList.add(toVisibleIndex, colValue);
            } // if moved to hidden list, don't add to visible list
            updateVisibleList();
        }

        /**
         * Joins the keys with commas, e.g. [a, b] becomes "a,b", saves them under the setting type
         * and then rebuilds the rows.
         */
        private void updateVisibleList() {
            StringBuilder sb = new StringBuilder();
            for (String col : mVisibleColumnList) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(col);
            }
            AccountSettings.setColumns(mSettingType, sb.toString());
            // Run after the columns are saved so the stored sort index follows the sort column to
            // its new place.
            saveColumnSort();
            AccountSettings.modulesCustomized = true;
            setData();
        }

    }

    /**
     * Any failure to open or parse the resource is logged and gives null.
     */
    public static CustomColumnTO readJsonFile(int resId) {
        try {
            InputStream input = Base.getContext().getResources().openRawResource(resId);
            return ReaderUtil.readFromJson(input, CustomColumnTO.class);
        } catch (Exception ex) {
            Log.e("CustomColPicker", ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * The list always has content to show, even when there are no rows.
     */
    @Override
    public boolean isContentEmpty() {
        return false;
    }

    /**
     * Reorderable list item with 3 types: header, sub header and column
     * <p/>Headers and sub headers are not reorderable.
     * Columns are reorderable.
     */
    public static class HeaderOrColumn {
        /**
         * These types are also the adapter's view types, so MAX_TYPES has to stay equal to their
         * count.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_SUB_HEADER = 1;
        public static final int TYPE_COLUMN = 2;
        public static final int MAX_TYPES = 3;

        /**
         * Holds the column key for column rows and the display text for headers and sub headers.
         */
        public int mType;
        public String mValue;

        public static HeaderOrColumn createHeader(String text) {
            return new HeaderOrColumn(TYPE_HEADER, text);
        }

        public static HeaderOrColumn createSubHeader(String text) {
            return new HeaderOrColumn(TYPE_SUB_HEADER, text);
        }

        public static HeaderOrColumn createColumn(String text) {
            return new HeaderOrColumn(TYPE_COLUMN, text);
        }

        private HeaderOrColumn(int type, String text) {
            mType = type;
            mValue = text;
        }
    }

}
