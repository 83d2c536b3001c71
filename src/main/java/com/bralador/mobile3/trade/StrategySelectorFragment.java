/*
 * Shows a grouped, single-choice list of trading strategies and keeps the chosen one for the host
 * to read through getResultData. onCreate reads any preselected strategy from the arguments and
 * loads the strategy groups. onActivityCreated then flattens them through getHeadersOrColumns into
 * header, strategy and note rows, falling back to the first strategy when the preselection matches
 * none. Selection changes flow through the row radio buttons, whose listener updates both the
 * rows' flags and selectedStrategy; tapping a row simply checks its radio. Info icons open
 * description dialogs keyed by the strategy label.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.StrategySelectorList.StrategyDO;
import com.bralador.mobile.model.StrategySelectorList.StrategyGroupDO;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StrategySelectorFragment
        extends BaseListContentFragment {
    public static final String ARG_STRATEGY = "strategy";
    private static final String TAG = StrategySelectorFragment.class.getName();
    /**
     * The current choice: set from the arguments, possibly replaced by the first strategy in
     * getHeadersOrColumns, then by each checked radio; getResultData returns it.
     */
    private StrategyDO selectedStrategy;
    private StrategySelectorList strategyList = new StrategySelectorList();
    private static final String TAG_COLUMN_DESC = "tagColumnDesc";
    /**
     * Static context used by getResourceValue, which has no instance to draw a context from; each
     * onCreate sets it again.
     */
    private static Context context;
    public static StrategySelectorFragment newInstance() {
        return new StrategySelectorFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, and taken as the application context, so the static field
        // holds that rather than the fragment's activity.
        context = StrategySelectorFragment.this.getContext().getApplicationContext();
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedStrategy = (StrategyDO) getArguments().getParcelable(ARG_STRATEGY);
        }
        try {
            // A load failure is only logged and leaves strategyList as it was constructed.
            strategyList.load(getContext());
        } catch (final IOException e) {
            Log.e(TAG, "Can't load strategies", e);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, after onCreate has loaded the groups and read the preselection that setData
        // depends on.
        final StrategyAdapter adapter = new StrategyAdapter(getActivity());
        adapter.setData();
        setListAdapter(adapter);
        getListView().setId(R.id.strategy_selector_list);
        setContentShown(true);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A view event is tracked each time the view is created.
        final ViewState viewState = new ViewState("android:phone:strategy_selector:edit_columns",
                VendorType.ANALYTICS);
        Tracker.track(viewState);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Headers and the note carry no strategy, so only strategy rows react. Checking the row's
        // first child, its radio, fires the radio listener that records the choice.
        final boolean hasStrategy = ((HeaderOrColumn) getListAdapter().getItem(position)).strategy != null;
        if (hasStrategy) {
            ((RadioButton) ((ViewGroup) v).getChildAt(0)).setChecked(true);
        }
    }

    public Intent getResultData() {
        final Intent data = new Intent();
        // The choice goes out under the same key it was read from in onCreate; it stays null when
        // nothing was preselected and no strategy was loaded.
        data.putExtra(ARG_STRATEGY, selectedStrategy);
        return data;
    }

    /**
     * Emits one header per group followed by that group's strategy rows. Example: with groups A
     * (s1, s2) and B (s3) and s3 preselected, the list is header A, s1, s2, header B, s3, with
     * only s3 selected; if the preselection matched none, s1 would be selected and become
     * selectedStrategy.
     */
    private List<HeaderOrColumn> getHeadersOrColumns() {
        final List<StrategyGroupDO> strategyGroups = strategyList.getGroups();
        final List<HeaderOrColumn> list = Lists.newArrayList();
        HeaderOrColumn firstColumn = null;
        boolean isSelected = false;

        for (final StrategyGroupDO g : strategyGroups) {
            list.add(HeaderOrColumn.createHeader(g.getTitle()));
            for (final StrategyDO strategy : g.getStrategies()) {
                final boolean selectThis = strategy.equals(selectedStrategy);
                isSelected = isSelected || selectThis;
                final HeaderOrColumn column = HeaderOrColumn.createStrategy(strategy, selectThis);
                list.add(column);
                if (firstColumn == null) {
                    firstColumn = column;
                }
            }
        }
        // Fallback so that a strategy is selected whenever at least one exists.
        if (!isSelected && firstColumn != null) {
            firstColumn.selected = true;
            selectedStrategy = firstColumn.strategy;
        }
        return list;
    }

    /**
     * One list row: a group header, a selectable strategy or the trailing note. Its type doubles
     * as the adapter's view type, so the three values must stay within 0 to MAX_TYPES minus one.
     */
    public static class HeaderOrColumn {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_STRATEGY = 1;
        public static final int TYPE_NOTE = 2;
        public static final int MAX_TYPES = 3;
        public boolean selected;
        public StrategyDO strategy;
        public String label;
        public int type;

        public static HeaderOrColumn createHeader(final String strategyGroupTitle) {
            return new HeaderOrColumn(TYPE_HEADER, strategyGroupTitle, null, false);
        }

        public static HeaderOrColumn createStrategy(final StrategyDO strategy, final boolean selected) {
            return new HeaderOrColumn(TYPE_STRATEGY, strategy.getLabel(), strategy, selected);
        }

        private HeaderOrColumn(final int type, final String label, final StrategyDO strategy, final boolean selected) {
            this.type = type;
            this.label = label;
            this.strategy = strategy;
            this.selected = selected;
        }

        /**
         * Resolves a label as a string resource name through the static context, so onCreate must
         * have run at least once first.
         */
        public static String getResourceValue(final String label) {
            return context.getString(UiUtils.getStringId(context, label));
        }
    }

    private class StrategyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Rows in display order; the radio listener changes their selected flags in place.
         */
        private ArrayList<HeaderOrColumn> data = Lists.newArrayList();

        public StrategyAdapter(final Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Context ctx = getContext();
            final HeaderOrColumn data = getItem(position);
            final int type = getItemViewType(position);
            ViewHolder holder;
            switch (type) {
                case HeaderOrColumn.TYPE_HEADER:

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.simple_header, parent, false);
                    }

                    ((TextView) convertView.findViewById(R.id.header)).setText(UiUtils.getStringLabel(ctx, data.label));
                    break;

                case HeaderOrColumn.TYPE_STRATEGY:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_strategy, parent, false);
                    }

                    holder = ViewHolder.resolveViewHolder(convertView, R.id.radio, R.id.column, R.id.icon, R.id.info);
                    final RadioButton radio = (RadioButton) holder.getView(R.id.radio);

                    // The old listener is removed first, so checking a recycled radio for this row
                    // does not fire a listener bound to an earlier position and change the
                    // selection.
                    radio.setOnCheckedChangeListener(null);
                    radio.setChecked(data.selected);
                    radio.setOnCheckedChangeListener(createRadioListener(position));

                    // The strategy label is a resource name, turned into a string id for the text.
                    holder.setTextViewText(R.id.column, UiUtils.getStringId(ctx, data.label));
                    final View infoButton = holder.getImageView(R.id.info);
                    InstrumentationCallbacks.setOnClickListenerCalled(infoButton, new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The dialog's title and body come from string resources named by the
                            // label and by the label plus _desc.
                            MessageDialogFragment dlg = MessageDialogFragment
                                    .newInstance(UiUtils.getStringId(getActivity(), data.strategy.getLabel()),
                                                    UiUtils.getStringId(getActivity(), data.strategy.getLabel() + "_desc"));

                            dlg.setButtonDismiss(1, R.string.dialog_close, true);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show(getFragmentManager(), TAG_COLUMN_DESC);
                        }
                    });

                    break;

                case HeaderOrColumn.TYPE_NOTE:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_strategy_note, parent, false);
                    }
                    InstrumentationCallbacks.setOnClickListenerCalled(convertView.findViewById(R.id.icon), new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            final MessageDialogFragment dlg = MessageDialogFragment.newInstance(R.string.strategy_complex_title, R.string.strategy_complex_desc);
                            dlg.setButtonDismiss(2, R.string.dialog_ok, true);
                            dlg.show(getFragmentManager(), "");
                        }
                    });
                    break;
                default:
                    break;
            }

            return convertView;
        }

        public void setData() {
            data.clear();
            data.addAll(getHeadersOrColumns());
            // The note row is always appended last, after all groups; its label is a resource name
            // like the header labels.
            data.add(new HeaderOrColumn(HeaderOrColumn.TYPE_NOTE, "strategy_complex", null, false));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isEnabled(final int position) {
            final HeaderOrColumn item = getItem(position);
            // Only strategy rows are enabled, so headers and the note ignore taps.
            return HeaderOrColumn.TYPE_STRATEGY == item.type;
        }

        @Override
        public HeaderOrColumn getItem(final int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return HeaderOrColumn.MAX_TYPES;
        }

        @Override
        public int getItemViewType(final int position) {
            final HeaderOrColumn item = getItem(position);
            // -1 marks a missing item.
            return (item != null) ? item.type : -1;
        }

        private CompoundButton.OnCheckedChangeListener createRadioListener(final int position) {
            return new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Unchecks are ignored. A check clears every row's flag, marks this row and
                    // redraws, so the radio checked before turns off and one selection remains.
                    if (isChecked) {
                        for (final HeaderOrColumn c : data) {
                            c.selected = false;
                        }
                        data.get(position).selected = true;
                        selectedStrategy = data.get(position).strategy;
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }
}
