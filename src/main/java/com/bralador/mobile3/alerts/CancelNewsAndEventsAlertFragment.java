/*
 * Lets the user pick news-and-events alerts for one symbol and cancel them as a batch.
 * createInstance packs the symbol, the per-type alert lists and a display flag into fragment
 * arguments. onCreateView unpacks them, shows a disclaimer when any alert is not editable, and
 * hands the lists to the inner expandable adapter, which groups alerts under their type. Checkbox
 * clicks in the adapter update mCancelAlertList, the selection shared by the fragment and adapter,
 * and the cancel button is enabled only while that list is non-empty. Cancelling sends the
 * selected ids to AlertManager, and the fragment pops itself when a CANCEL_MULTIPLE AlertEditEvent
 * arrives.
 */
package com.bralador.mobile3.alerts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AlertType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelNewsAndEventsAlertFragment extends BaseFragment {

    private static final String TAG = CancelNewsAndEventsAlertFragment.class.getName();

    private final static String ARG_SYMBOL = "symbol";

    private static final String ARG_NEWS_EVENTS_BY_TYPE_LIST = "newsEventsByTypeList";

    private final static String BUNDLE_KEY_SELECTED_ALERT_LIST = "selectedAlertList";
    private final static String ARG_SHOW_SUPPORTED_ALERTS = "showSupportedAlerts";


    /**
     * View ids handed to ViewHolder so these views can be looked up by id later.
     */
    private static int[] mViewIds = {
            R.id.alert_list,
            R.id.disclaimer,
            R.id.button_never_mind,
            R.id.button_cancel};

    private String mSymbol;
    private ViewHolder mHolder;
    private NewsAndEventAdapter mAlertListAdapter;
    private List<NewsEventsAlertsForType> newsEventsByTypeList;

    /**
     * Alerts checked for cancellation. It is created or restored in onCreate, saved in
     * onSaveInstanceState, and read by the adapter to set each row's checkbox. Its contains and
     * remove calls depend on NewsEventsAlert equality.
     */
    private List<NewsEventsAlert> mCancelAlertList;

    private AlertManager mAlertManager;
    private boolean mShowSupportedAlerts;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList only accepts that type.
     * A null list throws at addAll.
     */
    public static CancelNewsAndEventsAlertFragment createInstance(String symbol, List<NewsEventsAlertsForType> newsEventsByTypeList, boolean showSupportedAlerts) {
        CancelNewsAndEventsAlertFragment fragment = new CancelNewsAndEventsAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SYMBOL, symbol);
        ArrayList<NewsEventsAlertsForType> newsEventsByTypeArrayList = new ArrayList<NewsEventsAlertsForType>();
        newsEventsByTypeArrayList.addAll(newsEventsByTypeList);
        args.putParcelableArrayList(ARG_NEWS_EVENTS_BY_TYPE_LIST,newsEventsByTypeArrayList);
        args.putBoolean(ARG_SHOW_SUPPORTED_ALERTS, showSupportedAlerts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        // A fresh start begins with no selection. On recreation the saved selection is restored,
        // so checked rows stay checked.
        if (savedInstanceState == null) {
            mCancelAlertList = new ArrayList<NewsEventsAlert>();

        } else {
            mCancelAlertList = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_SELECTED_ALERT_LIST);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.title_alerts));

        Bundle args = getArguments();

        // Without arguments the screen falls back to a placeholder symbol, an empty list and the
        // editable-filtered view.
        if (args != null) {
            mSymbol = args.getString(ARG_SYMBOL);
            newsEventsByTypeList = args.getParcelableArrayList(ARG_NEWS_EVENTS_BY_TYPE_LIST);
            mShowSupportedAlerts = args.getBoolean(ARG_SHOW_SUPPORTED_ALERTS);
        } else {
            mSymbol = "No symbol";
            newsEventsByTypeList = new ArrayList<NewsEventsAlertsForType>();
            mShowSupportedAlerts = false;
        }

        View fragmentLayout = inflater.inflate(
                R.layout.fragment_news_and_events_cancel_editor, container, false);
        mHolder = new ViewHolder(fragmentLayout, mViewIds);
        mAlertManager = Base.getAlertManager();

        // The title is set again here, so the symbol replaces the generic alerts title set above.
        getActivity().setTitle(mSymbol);

        // This must run after mHolder exists, because the disclaimer's visibility is toggled
        // through it.
        updateEditDisclaimer(newsEventsByTypeList);

        mAlertListAdapter = new NewsAndEventAdapter(getActivity(), mAlertManager);

        ExpandableListView expandableListView = mHolder.getExpandableListView(R.id.alert_list);
        // The default expand arrow is removed; the adapter expands every group itself in
        // getGroupView.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(mAlertListAdapter);

        mAlertListAdapter.setData(newsEventsByTypeList, mShowSupportedAlerts);

        mHolder.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onCancelAlertsButtonPressed();
                    }
                },
                R.id.button_cancel);

        mHolder.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onNeverMindButtonPressed();
                    }
                },
                R.id.button_never_mind);


        return fragmentLayout;
    }

    /**
     * Makes the disclaimer visible if at least one alert in any type has getEditable() false, and
     * hides it otherwise. The break leaves only the inner loop, but the flag stays true. Types
     * with null alert lists are skipped, and a null outer list hides the disclaimer.
     */
    private void updateEditDisclaimer(List<NewsEventsAlertsForType> newsEventsByTypeList) {

        boolean hasNonEditableAlerts = false;

        if (newsEventsByTypeList != null) {
            for (NewsEventsAlertsForType newsEventsAlertsForType : newsEventsByTypeList) {
                List<NewsEventsAlert> newsEventsAlerts = newsEventsAlertsForType.getNewsEventsAlerts();
                if (newsEventsAlerts == null) {
                    continue;
                }

                for (NewsEventsAlert newsEventsAlert : newsEventsAlerts) {
                    if (! newsEventsAlert.getEditable()) {
                        hasNonEditableAlerts = true;
                        break;
                    }
                }
            }
        }

        mHolder.setViewVisible(hasNonEditableAlerts, R.id.disclaimer);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is checked first because it can be null here; the keyboard is hidden using the
        // view's window token.
        if (getView() != null) {
            Utils.hideInputMethod(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out user closes the whole activity. updateForm still runs afterwards.
        if (!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }

        updateForm();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The selection is copied into an ArrayList so it can be stored as a parcelable list and
        // read back in onCreate.
        ArrayList<NewsEventsAlert> newsEventsAlertsArrayList = new ArrayList<NewsEventsAlert>();
        newsEventsAlertsArrayList.addAll(mCancelAlertList);
        savedInstanceState.putParcelableArrayList(BUNDLE_KEY_SELECTED_ALERT_LIST, newsEventsAlertsArrayList);
    }

    /**
     * The cancel button is enabled only while at least one alert is selected. It is refreshed on
     * resume and after every checkbox change.
     */
    private void updateForm() {
        mHolder.setViewEnabled(R.id.button_cancel, !mCancelAlertList.isEmpty());
    }

    /**
     * Called from the adapter's checkbox listener. A check adds the alert and an uncheck removes
     * it, then the button state is recomputed.
     */
    public void onCheckboxChange(NewsEventsAlert newsEventsAlert, boolean checked) {
        if (checked) {
            mCancelAlertList.add(newsEventsAlert);
        } else {
            mCancelAlertList.remove(newsEventsAlert);
        }
        updateForm();

    }

    /**
     * Delivered through Guava EventBus. Only CANCEL_MULTIPLE closes the screen, which happens
     * after AlertManager reports the batch cancel; all other edit types are ignored.
     */
    @Subscribe
    public void onAlertEdit(final AlertEditEvent event) {
        switch (event.type) {
            case CANCEL_MULTIPLE:
                // Pop this Fragment off the stack
                popBackStack();
                break;

            default:
                break;
        }

    }


    /**
     * popBackStackImmediate runs the pop synchronously instead of scheduling it.
     */
    private void popBackStack() {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Collects the ids of every selected alert. Tracking and cancelling happen only when at least
     * one id exists. The fragment stays open until the CANCEL_MULTIPLE event arrives.
     */
    private void onCancelAlertsButtonPressed() {
        List<Long> alertIds = new ArrayList<Long>();

        for (NewsEventsAlert newsEventsAlert : mCancelAlertList) {
            alertIds.add(newsEventsAlert.getAlertId());
        }

        if (!alertIds.isEmpty()) {
            Tracker.track(new Action("android:alert:news & events:manage alerts:cancel pressed:" + mSymbol, VendorType.ANALYTICS));
            mAlertManager.cancelMultipleAlerts(alertIds);
        }
    }

    /**
     * Leaves the screen without cancelling anything; the selection is simply dropped with the
     * fragment.
     */
    private void onNeverMindButtonPressed(){
        Tracker.track(new Action("android:alert:news & events:manage alerts:nevermind pressed:" + mSymbol, VendorType.ANALYTICS));
        popBackStack();
    }






    /**
     * Expandable list adapter grouping news and events alerts by alert type.
     */
    public class NewsAndEventAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private int[] groupViewIds = {R.id.alert_type};
        private int[] childViewIds = {R.id.tos_alert_trigger,
                R.id.alert_checkbox,
                R.id.div};
        private LayoutInflater mInflater;
        private String symbol;
        /**
         * alertTypes fixes the group order, and alertTypeListMap gives each type's children. If a
         * type appears twice in the input, it gets two groups, but both show the later list,
         * because put overwrites.
         */
        private List<AlertType> alertTypes = new ArrayList<AlertType>();
        private Map<AlertType, List<NewsEventsAlert>> alertTypeListMap = new HashMap<AlertType, List<NewsEventsAlert>>();
        private AlertManager alertManager;

        public NewsAndEventAdapter(Context context, AlertManager alertManager) {

            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.alertManager = alertManager;
        }

        /**
         * Rebuilds both collections from scratch. With showSupportedAlerts true every alert is
         * kept; otherwise only non-editable ones are. A type whose alert list is null still gets a
         * group with zero children.
         */
        public void setData(List<NewsEventsAlertsForType> newsEventsByTypeList, boolean showSupportedAlerts) {

            alertTypes = new ArrayList<AlertType>();
            alertTypeListMap = new HashMap<AlertType, List<NewsEventsAlert>>();

            for (NewsEventsAlertsForType newsEventsAlertsForType : newsEventsByTypeList) {
                AlertType alertType = newsEventsAlertsForType.getAlertType();

                List<NewsEventsAlert> listOfAlerts = new ArrayList<NewsEventsAlert>();

                List<NewsEventsAlert> newsEventsAlerts = newsEventsAlertsForType.getNewsEventsAlerts();

                if (newsEventsAlerts != null) {
                    if (showSupportedAlerts) {
                        listOfAlerts.addAll(newsEventsAlerts);
                    } else {
                        for (NewsEventsAlert newsEventsAlert : newsEventsAlerts) {
                            if (!newsEventsAlert.getEditable()) {
                                listOfAlerts.add(newsEventsAlert);
                            }
                        }
                    }
                }

                alertTypes.add(alertType);
                alertTypeListMap.put(alertType, listOfAlerts);
            }

            notifyDataSetChanged();
        }


        @Override
        public int getGroupCount() {
            return alertTypes.size();
        }

        /**
         * Child counts come from the map lookup for the group's type.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            AlertType alertType = alertTypes.get(groupPosition);
            List<NewsEventsAlert> alertList = alertTypeListMap.get(alertType);
            return alertList.size();
        }

        @Override
        public AlertType getGroup(int groupPosition) {
            return alertTypes.get(groupPosition);
        }

        @Override
        public NewsEventsAlert getChild(int groupPosition, int childPosition) {
            AlertType alertType = alertTypes.get(groupPosition);
            List<NewsEventsAlert> alertList = alertTypeListMap.get(alertType);
            return alertList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs both positions into one id. For example, group 2, child 5 gives 2005. Ids stay
            // distinct only while each group has fewer than 1000 children.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are derived purely from positions, as computed above.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_alert_type_header, parent, false);
            }


            AlertType type = getGroup(groupPosition);

            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, groupViewIds);
            // The header shows AlertManager's label for the type. The group is then expanded on
            // every draw, so groups cannot stay collapsed.
            holder.setTextViewText(R.id.alert_type, CancelNewsAndEventsAlertFragment.this.mAlertManager.getAlertTypeLabel(type));
            ((ExpandableListView) parent).expandGroup(groupPosition);

            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final NewsEventsAlert newsEventAlert = getChild(groupPosition, childPosition);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_alert_cancel_editor, parent, false);
            }

            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, childViewIds);

            if (newsEventAlert != null) {

                // A trailing asterisk marks alerts that are not editable, matching the disclaimer
                // shown when such alerts exist.
                String editable = "*";

                if (newsEventAlert.getEditable()) {
                    editable = "";
                }
                holder.setTextViewText(R.id.tos_alert_trigger, newsEventAlert.getAlertDescription() + editable);


                // The divider is hidden under the last child of each group.
                holder.setViewVisible(!isLastChild, R.id.div);
                // The listener reads isChecked after the click has toggled the box, so it passes
                // the new state to onCheckboxChange.
                holder.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean checkboxState = ((CheckBox) v).isChecked();

                                onCheckboxChange(newsEventAlert, checkboxState);
                            }
                        },
                        R.id.alert_checkbox);

                // The checkbox state is taken from the shared selection list, not the view, so
                // recycled rows show the correct state for the alert they now display.
                boolean isAlertSelectedForCancel = mCancelAlertList.contains(newsEventAlert);


                holder.getCheckBoxView(R.id.alert_checkbox).setChecked(isAlertSelectedForCancel);


            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; interaction goes through the checkbox listener only.
            return false;
        }

    }


}
