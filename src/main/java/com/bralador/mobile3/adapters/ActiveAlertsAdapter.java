/*
 * Feeds an expandable list in which each group is one symbol's alerts and each child is one alert,
 * flattened across that symbol's per-type alert lists. getChildrenCount and getChild walk the same
 * nested type lists in the same order, so child positions map to alerts consistently. Each child
 * is wrapped with a flag marking the first alert of its type, so the type label appears only once
 * per run. The group header offers a create-alert chevron only for equity, ETF and index symbols,
 * judged by the first alert's asset type. setData swaps the backing list and triggers a redraw.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.AlertDetailsModel;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForSymbol;
import com.bralador.xplat.core.NewsEventsAlertsForType;

import java.util.ArrayList;
import java.util.List;

public class ActiveAlertsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener alertCreateListener;

    /**
     * View ids that ViewHolder.resolveViewHolder binds for each group header row; getGroupView
     * reads only these ids.
     */
    private int[] headerIds = {
            R.id.top_div,
            R.id.chevron_image_view,
            R.id.alert_symbol,
            R.id.chevron
    };

    /**
     * View ids bound for each alert row; getChildView toggles the two divider ids depending on
     * whether the row is last.
     */
    private int[] alertIds = {
            R.id.alert_type,
            R.id.alert_description,
            R.id.chevron,
            R.id.item_event_alert_active_div,
            R.id.item_event_alert_active_full_width_div
    };

    /**
     * Pairs an alert with whether it opens its type's run; getChild builds a fresh one on every
     * call.
     */
    private class AlertWrapper {
        NewsEventsAlert alert;
        boolean firstOfType;
    }

    private List<NewsEventsAlertsForSymbol> alertsList = new ArrayList<NewsEventsAlertsForSymbol>();

    /**
     * Creates a new Active Alerts Adapter.
     *
     * @param context the context.
     * @param alertCreateListener click listener for creating an alert for a symbol.
     */
    public ActiveAlertsAdapter(final Context context, final View.OnClickListener alertCreateListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.alertCreateListener = alertCreateListener;
    }

    /**
     * Set the data onto the adapter.
     *
     * @param data a list of symbols.
     */
    public void setData(final List<NewsEventsAlertsForSymbol> data) {
        // A null list becomes an empty one so getGroupCount never dereferences null; any other
        // list is kept as passed, not copied.
        this.alertsList = data == null ? new ArrayList<NewsEventsAlertsForSymbol>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return alertsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Sums the sizes of every per-type list; types holding 2 and 3 alerts give 5 children,
        // matching the positions getChild walks.
        int count = 0;

        NewsEventsAlertsForSymbol group = getGroup(groupPosition);

        for (NewsEventsAlertsForType type : group.getNewsEventsAlerts()) {
            count += type.getNewsEventsAlerts().size();
        }

        return count;
    }

    @Override
    public NewsEventsAlertsForSymbol getGroup(int groupPosition) {
        return alertsList.get(groupPosition);
    }

    @Override
    public AlertWrapper getChild(int groupPosition, int childPosition) {
        NewsEventsAlertsForSymbol group = getGroup(groupPosition);
        AlertWrapper item = new AlertWrapper();
        int index = 0;

        for (NewsEventsAlertsForType type : group.getNewsEventsAlerts()) {
            // Reset at the start of each type and cleared after its first alert. With types A [a1,
            // a2] and B [b1], childPosition 2 skips a1 and a2, then B sets the flag and b1 returns
            // with firstOfType true.
            item.firstOfType = true;

            for (NewsEventsAlert alert : type.getNewsEventsAlerts()) {
                if (index == childPosition) {
                    item.alert = alert;
                    return item;
                }

                item.firstOfType = false;
                index++;
            }
        }

        // Reached only when childPosition is at or past the flattened child count.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group id comes from the symbol string's hash, so groups with equal symbol text share an
        // id.
        return getGroup(groupPosition).getDisplayableSymbol().hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        AlertWrapper item = getChild(groupPosition, childPosition);
        // -1 stands in when no child exists at the position; otherwise the alert's own id is used.
        return item == null ? -1 : item.alert.getAlertId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_alert_active_header, parent, false);
        }

        NewsEventsAlertsForSymbol group = getGroup(groupPosition);
        ViewHolder vh = ViewHolder.resolveViewHolder(convertView, headerIds);
        // The top divider is hidden only above the first group.
        vh.setViewVisible(groupPosition > 0, R.id.top_div);
        vh.getImageView(R.id.chevron_image_view).setImageResource(isExpanded ?
                R.drawable.ic_chevron_circle_down : R.drawable.ic_chevron_circle_right);
        vh.setTextViewText(R.id.alert_symbol, group.getDisplayableSymbol());

        // Asset type is taken from the first alert of the first type, or NONE when either list is
        // empty.
        AssetType assetType = getAssetTypeForGroup(group);

        // Only these three asset types show the chevron; the symbol stored as its tag lets the
        // shared listener tell which symbol was tapped.
        if (AssetType.EQUITY == assetType ||
                AssetType.ETF == assetType ||
                AssetType.INDEX == assetType) {
            vh.setViewVisible(true, R.id.chevron);
            vh.getView(R.id.chevron).setTag(group.getDisplayableSymbol());
            vh.setOnClickListener(alertCreateListener, R.id.chevron);
        } else {
            vh.setViewVisible(false, R.id.chevron);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_alert_active, parent, false);
        }

        // Each bind repeats the full walk of the group's type lists to locate this child.
        AlertWrapper alert = getChild(groupPosition, childPosition);
        ViewHolder vh = ViewHolder.resolveViewHolder(convertView, alertIds);

        vh.setTextViewText(R.id.alert_type, AlertDetailsModel.getAlertTypeLabel(alert.alert));
        vh.setTextViewText(R.id.alert_description, AlertDetailsModel.getAlertDescription(alert.alert, false,
                AlertDetailsModel.DescType.CONDITION));
        // The type label shows only on the first alert of each type, so later alerts of that type
        // appear under one heading.
        vh.setViewVisible(R.id.alert_type, alert.firstOfType);
        // The chevron shows only on the group's first child row.
        vh.setViewVisible(childPosition == 0, R.id.chevron);

        // Rows other than the last get the inset divider; the last row gets the full-width divider
        // instead.
        vh.setViewVisible(!isLastChild, R.id.item_event_alert_active_div);
        vh.setViewVisible(isLastChild, R.id.item_event_alert_active_full_width_div);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @param group alert group
     * @return The asset type of the first alert in the group, or NONE if the group has no alerts.
     */
    private AssetType getAssetTypeForGroup(NewsEventsAlertsForSymbol group) {
        AssetType assetType = AssetType.NONE;

        if (!group.getNewsEventsAlerts().isEmpty()) {
            NewsEventsAlertsForType firstAlertType = group.getNewsEventsAlerts().get(0);

            if (!firstAlertType.getNewsEventsAlerts().isEmpty()) {
                NewsEventsAlert alert = firstAlertType.getNewsEventsAlerts().get(0);

                assetType = alert.getAssetType();
            }
        }

        return assetType;
    }
}
