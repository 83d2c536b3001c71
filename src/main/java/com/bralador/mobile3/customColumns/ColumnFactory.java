/*
 * Builds and holds the active column set for a quote table and keeps streaming subscriptions in
 * step with it. Subclasses register a CellRenderer per column key and optional fixed leading
 * columns. updateColumns loads the saved keys for a tab, falls back to defaults when any key is
 * unknown, fills the parallel name and renderer arrays, rebuilds the table's column model and
 * registers the merged streaming fields with the subscription manager under this factory, which
 * removeQuoteFields later drops. The index-based getters read those arrays, so setColumns or
 * updateColumns must run first.
 */
package com.bralador.mobile3.customColumns;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Maps;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.Streamer;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.events.KeyedTrackingEvent;
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableColumnModel;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.CustomColumnPickerFragment;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.CustomColumnTO;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.xplat.core.ClickstreamTrackingEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnFactory {

	/**
	 * Maps column key to renderer; it grows only through addCellRenderer and holds the keys
	 * validateColumns accepts.
	 */
	private final Map<String, CellRenderer> rendererMap = Maps.newHashMap();

	private String[] mColumnNames;
	/**
	 * Fixed columns always lead the set; empty until setFixedColumns.
	 */
	private String[] mFixedColumnNames = new String[0];
	private CellRenderer[] mCellRenderers;
	private Context mContext;

	public ColumnFactory(Context context){
		mContext = context;
	}

	protected Context getContext(){
		return mContext;
	}

	protected void addCellRenderer(String cellName, CellRenderer cr){
		rendererMap.put(cellName, cr);
	}

	CellRenderer getCellRenderer(String key) {
		return rendererMap.get(key);
	}

	protected void setFixedColumns(String... fixedColumns) {
		// A null argument becomes an empty array so setColumns can read its length.
		mFixedColumnNames = fixedColumns == null? new String[0] : fixedColumns;
	}

	/**
	 * Fills both arrays in step: fixed names first, then columnKeys. With fixed [symbol] and keys
	 * [last, change], index 0 is symbol and index 2 is change; a key with no registered renderer
	 * gets a null renderer slot.
	 */
	public void setColumns(List<String> columnKeys){

		mColumnNames = new String[mFixedColumnNames.length + columnKeys.size()];
		mCellRenderers = new CellRenderer[mColumnNames.length];

		int count = 0;

		for(String fixed : mFixedColumnNames){
			mColumnNames[count] = fixed;
			mCellRenderers[count] = rendererMap.get(fixed);
			count++;
		}

		for (String key: columnKeys){
			mColumnNames[count] = key;
		    mCellRenderers[count] = rendererMap.get(key);
		    count ++;
		}
	}

	public int getCellRendererCount(){
		return mCellRenderers.length;
	}

	public String getCellName(int position){
		return mColumnNames[position];
	}

	public CellRenderer getCellRenderer(int index){
		return mCellRenderers[index];
	}

	/**
	 * Empty names are skipped but still advance columnCount, so columnCount is the position in
	 * mColumnNames rather than in the model, and only position 0 gets the distinct dark-mode
	 * header color.
	 */
	private void addColumns(TableColumnModel columnModel){
		columnModel.clear();
		int columnCount = 0;
		for(String keyName : mColumnNames){
			if(!keyName.equalsIgnoreCase("")){
	            TableColumn col = rendererMap.get(keyName).getColumn();
				if(col == null) {
					TDALog.w("Columns", "Column " + keyName + " not defined.");
					continue;
				}
				setHeaderStyle(col, keyName, columnCount);
	            columnModel.addColumn(col);
			}
	        columnCount++;
		}
	}

	public void setHeaderStyle(TableColumn col, String keyName, int columnCount) {
		Resources resources = mContext.getResources();
		// Each shown key needs a string resource named label_hdr_ plus the key; getIdentifier
		// returns 0 when none exists and getString then throws.
		col.label = resources.getString(resources.getIdentifier("label_hdr_" + keyName, "string", mContext.getPackageName()));
        // In dark mode only the first column header uses the header background and the rest use
        // the data background; otherwise every header uses the header background.
        col.headerBackgroundColor = DarkModeUtils.isDarkModeEnabled(getContext()) ? (columnCount == 0) ? ContextCompat.getColor(getContext(),
                R.color.tableHeaderColumnBackground) : ContextCompat.getColor(getContext(),
                R.color.tableDataBackground) : ContextCompat.getColor(getContext(), R.color.tableHeaderColumnBackground);
		col.headerTextAppearanceResId = R.style.CaptionText_Primary;
	}

	public List<Streamer.Level1Equity> getEquityFields() {
		return CellRenderer.getEquityFields(mCellRenderers);
	}

	public List<Streamer.Level1Option> getOptionFields() {
		return CellRenderer.getOptionFields(mCellRenderers);
	}

	private List<Streamer.Level1Futures> getFuturesField() {
		return CellRenderer.getFuturesFields(mCellRenderers);
	}

    public void updateColumns(String defaultColumns, int columnSetId, final String selectedTabName,
			TableView tableView, boolean subscribe, boolean resetSortOnChange) {
		// A saved column-set file, when present, replaces defaultColumns before the tab's saved
		// columns are read, filtered and validated.
		CustomColumnTO columnTO = CustomColumnPickerFragment.readJsonFile(columnSetId);

		if (columnTO != null) {
			defaultColumns = columnTO.defaultColumns;
		}

		String savedColumns = AccountSettings.getColumns(selectedTabName, defaultColumns);
		List<String> keyList = filterColumns(CustomColumnTO.getColumnList(savedColumns));
		setColumns(validateColumns(keyList, selectedTabName, defaultColumns));
		// The arrays must be filled before the model is rebuilt and the fields gathered, so the
		// registered fields match the columns shown.
		addColumns(tableView.getTableAdapter().getColumnModel());
		SubscriptionManager mgr = Base.getSubscriptionManager();
		// Fields are registered with this factory as the key, which removeQuoteFields uses to drop
		// them.
		mgr.setEquityFields(this, getEquityFields());
		mgr.setOptionFields(this, getOptionFields());
		mgr.setFutureFields(this, getFuturesField());

		if (subscribe) {
			mgr.getStreamingData();
		}

		if (resetSortOnChange) {
			// restore the saved sort setting
			int[] columnSort = AccountSettings.getColumnSort(selectedTabName, getDefaultSortColumn(), getDefaultSortDirection());
			tableView.setSort(columnSort[0], columnSort[1]);
		}
		tableView.getTableAdapter().notifyColumnsChanged();
		// Analytics receive the filtered saved keys, before validation may have replaced them with
		// defaults.
		sendConfigurationSessionAnaytics(keyList, selectedTabName, resetSortOnChange);
	}

	/**
	 * Tracked once per app restart and only for the positions and watchlist tabs; other tab names
	 * send nothing.
	 */
	private void sendConfigurationSessionAnaytics(List<String> keyList, String selectedTabName, Boolean resetSortOnChange) {
		if ("positions".equals(selectedTabName)) {
			HashMap<String, String> attributesMap = getClickStreamAttributes(keyList, selectedTabName, resetSortOnChange);
			Tracker.trackOncePerAppRestart(new KeyedTrackingEvent("android:phone:accounts:positions:position_column", Clickstream.event(ClickstreamTrackingEvents.CONFIGURATION, "android:phone:accounts:positions", attributesMap)));
		} else if ("watchlist".equals(selectedTabName)) {
			HashMap<String, String> attributesMap = getClickStreamAttributes(keyList, selectedTabName, resetSortOnChange);
			Tracker.trackOncePerAppRestart(new KeyedTrackingEvent("android:phone:accounts:watchlists:watchlist_column", Clickstream.event(ClickstreamTrackingEvents.CONFIGURATION, "android:phone:accounts:watchlists", attributesMap)));
		}
	}

	private HashMap<String, String> getClickStreamAttributes(List<String> keyList, String selectedTabName, Boolean resetSortOnChange) {
		HashMap<String, String> attributesMap = new HashMap<>();
		// Sort stays none unless the saved sort is being restored with a non-zero direction; an
		// index past the current columns falls back to the first column's name.
		String sort = "none";
		if (resetSortOnChange) {
			int[] columnSort = AccountSettings.getColumnSort(selectedTabName, getDefaultSortColumn(), getDefaultSortDirection());
			int sortColumn = columnSort[0];
			boolean sorted = columnSort[1] != 0;
			if (sorted) {
				if (sortColumn < getCellRendererCount()) {
					sort = AnalyticsColumnMap.Companion.getColumnMappingsForAnalytics().get(getCellName(sortColumn));
				} else {
					sort = AnalyticsColumnMap.Companion.getColumnMappingsForAnalytics().get(getCellName(0));
				}
			}
		}
		attributesMap.put("sort", sort);
		attributesMap.put("fields", AnalyticsColumnMap.Companion.getColumnMappings(keyList, selectedTabName));
		return attributesMap;
	}

	/**
	 * Passed to AccountSettings as the fallback sort column and direction; subclasses override
	 * them.
	 */
	protected Integer getDefaultSortColumn() {
		return 0;
	}

	protected Integer getDefaultSortDirection() {
		return 1;
	}

	/**
	 * At the first key with no renderer, the tab's saved columns are overwritten with
	 * defaultColumns and the filtered default list is returned instead; the default keys are not
	 * checked themselves.
	 */
	private List<String> validateColumns(List<String> keyList, String selectedTabName, String defaultColumns) {
		for (String key : keyList) {
			if (!rendererMap.containsKey(key)) {
				AccountSettings.setColumns(selectedTabName, defaultColumns);
				keyList = CustomColumnTO.getColumnList(defaultColumns);
				keyList = filterColumns(keyList);
				break;
			}
		}
		return keyList;
	}

	public void removeQuoteFields() {
		SubscriptionManager mgr = Base.getSubscriptionManager();
		mgr.removeEquityFields(this);
		mgr.removeOptionFields(this);
		mgr.removeFutureFields(this);
	}

	/**
	 * Identity hook applied to both saved and default lists; subclasses override it to drop keys.
	 */
	protected List<String> filterColumns(List<String> columns) {
		return columns;
	}
}
