/*
 * Shows a day-by-day list of calendar events (earnings, dividends, splits or IPOs, picked by an
 * integer mode) and extends it one day at a time as the user scrolls. The fragment reads mode and
 * start date from its arguments and restarts a background loader with them. The loader calls the
 * research API for that one date and wraps the returned list in a CalendarResult. Each result goes
 * to CalendarDataAdapter.setData, which appends one CalendarRowAdapter per day; a column-header
 * adapter is added before the first day. Scrolling to the end advances pageDate and reloads, while
 * setDate and onResume reset both dates and clear the merged list.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.CalendarDividendsDO;
import com.bralador.mobile.api.model.CalendarEarningsDO;
import com.bralador.mobile.api.model.CalendarIPOsDO;
import com.bralador.mobile.api.model.CalendarSplitsDO;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile.tdacommon.analytics.Analytics;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.adapters.EndlessAdapter;
import com.bralador.mobile3.adapters.EndlessLoadableAdapter;
import com.bralador.mobile3.adapters.MergedAdapter;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;
import com.bralador.mobile3.app.LoadableListFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.app.PageType;
import com.bralador.mobile3.util.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The wildcard CalendarResult<?> lets one loader and one adapter carry any of the four item kinds;
 * rows are cast back to the concrete type by looking at mode.
 */
public class CalendarListFragment extends LoadableListFragment<CalendarListFragment.CalendarResult<?>> {
    private static final String logTag = CalendarListFragment.class.getSimpleName();
    // 1 = earnings, 2 = dividends, 3 = splits, 4 = IPOs
    private int mode;
    private Date date;
    // Date of the most recently requested page; advanced by one day per "load more"
    private Date pageDate;
    private CalendarDataAdapter dataAdapter;

    /**
     * Being logged in is the only test, and its result is passed as a flag to every research API
     * call in the loader.
     */
    public static boolean hasResearchEntitlement() {
        return Base.getAccountManager().isLoggedIn();
    }

    @Override
    public String getDefaultEmptyText() {
        return getString(R.string.calendar_empty);
    }

    @Override
    public LoaderId getLoaderId() {
        return LoaderId.CALENDAR;
    }

    public PageType getPageType() {
        return PageType.CALENDAR;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter must exist before the list adapter is set and before super.onActivityCreated
        // runs; the same object is also the endless listener.
        dataAdapter = new CalendarDataAdapter();
        // dataAdapter is passed twice, as the wrapped data and as the OnEndlessListener, so
        // reaching the end of the list calls back into onEndlessLoad below.
        setListAdapter(new EndlessLoadableAdapter<>(dataAdapter, dataAdapter));
        // Each mode gives the list view its own id; a mode outside 1 to 4 leaves the id unchanged.
        if (mode == 2) {
            getListView().setId(R.id.dividends_list);
        } else if (mode == 1) {
            getListView().setId(R.id.earnings_list);
        } else if (mode == 3) {
            getListView().setId(R.id.splits_list);
        } else if (mode == 4) {
            getListView().setId(R.id.ipos_list);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(Base.getContext().getString(R.string.calendar_empty));
        setLoadingText(Base.getContext().getString(R.string.calendar_loading));
        // A missing mode reads as 0, which is rejected just below; a missing date defaults to the
        // current time.
        mode = getArguments().getInt("extraMode", 0);
        date = new Date(getArguments().getLong("extraDate", System.currentTimeMillis()));
        // pageDate is a separate copy, so advancing pages moves only pageDate and leaves date on
        // the first day shown.
        pageDate = new Date(date.getTime());
        if (mode == 0) {
            TDALog.e(logTag,"Invalid mode argument");
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the merged adapter from the list before the fragment is torn down.
        setListAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Column-header rows carry null and date-header rows carry a DateHeader, so for them the
        // reflective lookup below throws, the exception is logged, symbol stays null and no
        // activity starts.
        Object data = ((RowItem) dataAdapter.getItem(position)).data;

        String symbol = null;
        try {
            // All calendar data objects expose a public "Symbol" field
            symbol = (String) data.getClass().getDeclaredField("Symbol").get(data);
            // The event label joins the lower-cased class name and the symbol, e.g.
            // "android:phone:research:calendar:calendarearningsdo:XYZ" for an earnings row with
            // symbol XYZ.
            Analytics.getInstance().trackEvent(4, "android:phone:research:calendar:" + data.getClass().getSimpleName().toLowerCase() + ":" + symbol);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        if (symbol != null) {
            startActivity(SecurityDetailActivity.Companion.createIntent(getActivity(), symbol));
        }
    }

    @Override
    public void onPause() {
        // Pausing drops all loaded days and the loader; onResume then calls setDate with the
        // stored first date, so the list is rebuilt from that day and any pages loaded by
        // scrolling are lost.
        if (dataAdapter != null) {
            dataAdapter.clearAdapters();
            destroyLoader();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDate(date.getTime());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved loader arguments use date, not pageDate, so a restore starts again from the
        // first day.
        setLoaderArguments(createArguments(mode, date));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.getInstance().trackPage(getActivity(), Analytics.PAGE_VIEW, "android:phone:research:calendar");
    }

    /**
     * The keys "extraMode" and "extraDate" must match those read in onCreate and in the loader
     * constructor.
     */
    public static Bundle createArguments(int mode, Date date) {
        Bundle args = new Bundle();
        args.putInt("extraMode", mode);
        args.putLong("extraDate", date.getTime());
        return args;
    }

    @Override
    public Loader<CalendarResult<?>> createLoader(Bundle params) {
        return new CalendarListLoader(getActivity(), params);
    }

    /**
     * Hides the content, resets date and pageDate to the same instant, and writes the date into
     * the fragment arguments so a recreated fragment reads it in onCreate.
     */
    public void setDate(long date) {
        setContentShown(false);
        if (this.date == null) {
            this.date = new Date();
        }
        this.date.setTime(date);
        pageDate.setTime(date);
        getArguments().putLong("extraDate", date);
        if (dataAdapter != null) {
            // Clearing leaves the merged adapter with no sub-adapters, so the next setData adds
            // the column header again before the new day.
            dataAdapter.clearAdapters();
        }
        restartLoader(createArguments(mode, this.date));
    }

    /**
     * Nothing is released here; loaded rows are cleared in setDate and onPause instead.
     */
    @Override
    public void onLoaderReset(Loader<CalendarResult<?>> loader) {
    }

    public static class CalendarResult<E> {
        public final List<E> items;
        public final Date date;

        /**
         * date is the day that was requested; the row adapter uses it for the date header, and
         * items.size() becomes the header's count.
         */
        public CalendarResult(List<E> items, int type, Date date) {
            this.items = items;
            this.date = date;
        }
    }

    public static class CalendarListLoader extends GenericAsyncTaskLoader<CalendarResult<?>> {
        public static final String TAG = "CalendarListLoader";
        private Date date;
        private int mode;

        public CalendarListLoader(Context context, Bundle params) {
            super(context);
            // A missing date becomes epoch time 0; a missing mode becomes 0, which matches no case
            // below and yields null.
            date = new Date(params.getLong("extraDate", 0));
            mode = params.getInt("extraMode", 0);
        }

        @Override
        public CalendarResult<?> loadInBackground() {
            // Any failure in the API call is logged and turned into a null result; setData skips
            // null data but still signals the pending endless callback.
            try {
                switch (mode) {
                    case 1:
                        return new CalendarResult<>(ApiFactory.getInstance().getResearchApi().getEarnings(this.date, CalendarListFragment.hasResearchEntitlement()), this.mode, this.date);
                    case 2:
                        return new CalendarResult<>(ApiFactory.getInstance().getResearchApi().getDividends(this.date, CalendarListFragment.hasResearchEntitlement()), this.mode, this.date);
                    case 3:
                        return new CalendarResult<>(ApiFactory.getInstance().getResearchApi().getSplits(this.date, CalendarListFragment.hasResearchEntitlement()), this.mode, this.date);
                    case 4:
                        return new CalendarResult<>(ApiFactory.getInstance().getResearchApi().getIPOs(this.date, CalendarListFragment.hasResearchEntitlement()), this.mode, this.date);
                }
            } catch (Exception e) {
                TDALog.e(TAG,"Error loading calendar: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * count holds the number of events for the day and is shown next to the formatted date.
     */
    public static class DateHeader {
        public Date date;
        public int count;

        public DateHeader(Date date, int count) {
            this.date = date;
            this.count = count;
        }
    }

    public static class RowItem {
        // 0 = column header, 1 = date header, 2 = data row
        private int viewType;
        private Object data;

        public RowItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    private class CalendarRowAdapter extends BaseAdapter {
        /**
         * Ids from all three row layouts; each layout contains only some of them.
         */
        private final int[] columnIds = new int[]{R.id.calendar_hdr_1, R.id.calendar_hdr_2, R.id.calendar_hdr_3, R.id.calendar_date_hdr_1, R.id.calendar_date_hdr_2, R.id.calendar_col_1, R.id.calendar_col_2, R.id.calendar_col_3};
        // Column header labels per mode (index mode - 1)
        private final int[][] headerLabels = new int[][]{new int[]{R.string.calendar_hdr_consensus_or_actual, R.string.calendar_hdr_surprise}, new int[]{R.string.calendar_hdr_amount, R.string.calendar_hdr_pay_ex_div}, new int[]{R.string.calendar_hdr_ratio, R.string.calendar_hdr_pay_ex_div}, new int[]{R.string.calendar_hdr_shares, R.string.calendar_hdr_price}};
        private LayoutInflater inflater;
        private List<CalendarListFragment.RowItem> items;

        /**
         * One day's block: a date header row (type 1) followed by one data row (type 2) per item,
         * so an empty day still shows a header with count 0.
         */
        public CalendarRowAdapter(CalendarListFragment.CalendarResult<?> result) {
            CalendarRowAdapter.this.items = new ArrayList<>();
            CalendarRowAdapter.this.items.add(new CalendarListFragment.RowItem(1, new CalendarListFragment.DateHeader(result.date, result.items.size())));
            for (Object item : result.items) {
                CalendarRowAdapter.this.items.add(new CalendarListFragment.RowItem(2, item));
            }
        }

        /**
         * Holds a single column-header row (type 0) and is added only in front of the first day.
         */
        public CalendarRowAdapter() {
            CalendarRowAdapter.this.items = new ArrayList<>();
            CalendarRowAdapter.this.items.add(new CalendarListFragment.RowItem(0, null));
        }

        @Override
        public int getViewTypeCount() {
            // The count matches the three viewType values 0, 1 and 2, so a recycled convertView
            // always comes from the layout of the same type.
            return 3;
        }

        @Override
        public int getCount() {
            return CalendarRowAdapter.this.items.size();
        }

        @Override
        public CalendarListFragment.RowItem getItem(int position) {
            return CalendarRowAdapter.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // RowItem does not override hashCode, so the id is the identity hash of the row
            // object.
            return (long) CalendarRowAdapter.this.getItem(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return CalendarRowAdapter.this.getItem(position).viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            int type = CalendarRowAdapter.this.getItemViewType(position);
            if (convertView == null) {
                int layoutId;
                switch (type) {
                    case 0:
                        layoutId = R.layout.item_calendar_header;
                        break;
                    case 1:
                        layoutId = R.layout.item_calendar_date;
                        break;
                    case 2:
                        layoutId = R.layout.item_calendar_row;
                        break;
                    default:
                        layoutId = 0;
                        break;
                }
                // The inflater is created once, from the parent's context, on the first inflate.
                if (CalendarRowAdapter.this.inflater == null) {
                    CalendarRowAdapter.this.inflater = LayoutInflater.from(parent.getContext());
                }
                rowView = CalendarRowAdapter.this.inflater.inflate(layoutId, parent, false);
            } else {
                rowView = convertView;
            }
            ViewFinder finder = new ViewFinder(rowView, CalendarRowAdapter.this.columnIds);
            CalendarListFragment.RowItem item = CalendarRowAdapter.this.getItem(position);
            CharSequence[] values;
            String symbol;
            String desc;
            switch (type) {
                case 0:
                    finder.setText(R.id.calendar_hdr_1, R.string.calendar_hdr_company);
                    // mode - 1 indexes headerLabels, so mode 1 takes the first pair of labels and
                    // mode 4 the last.
                    finder.setText(R.id.calendar_hdr_2, CalendarRowAdapter.this.headerLabels[CalendarListFragment.this.mode - 1][0]);
                    finder.setText(R.id.calendar_hdr_3, CalendarRowAdapter.this.headerLabels[CalendarListFragment.this.mode - 1][1]);
                    break;
                case 1:
                    CalendarListFragment.DateHeader dateHeader = (CalendarListFragment.DateHeader) item.data;
                    finder.setText(R.id.calendar_date_hdr_1, (CharSequence) FormatUtils.formatDayHeader(dateHeader.date));
                    // The day's event count is passed as the single format argument of the
                    // calendar_events string.
                    finder.setText(R.id.calendar_date_hdr_2, (CharSequence) CalendarListFragment.this.getString(R.string.calendar_events, new Object[]{Integer.valueOf(dateHeader.count)}));
                    break;
                case 2:
                    values = new CharSequence[3];
                    symbol = "";
                    desc = "";
                    switch (CalendarListFragment.this.mode) {
                        case 1:
                            CalendarEarningsDO e = (CalendarEarningsDO) item.data;
                            String actual = e.Actual;
                            if (actual == null) {
                                actual = "";
                            }
                            // Shows the estimate followed by the actual value, with a null actual
                            // turned into an empty string.
                            values[1] = FormatUtils.format(e.EarningsCurQEst) + " " + actual;
                            // A surprise of exactly 0.0 is shown as "--" instead of a formatted
                            // zero.
                            values[2] = e.EarningsCurQSurprise == 0.0d ? "--" : FormatUtils.format(e.EarningsCurQSurprise);
                            desc = e.CompanyName;
                            if (desc == null) {
                                desc = "";
                            }
                            symbol = e.Symbol;
                            if (symbol == null) {
                                symbol = ""; break;
                            }
                            break;
                        case 2:
                            CalendarDividendsDO d = (CalendarDividendsDO) item.data;
                            values[1] = FormatUtils.format(d.PaymentAmount);
                            // The dates are scaled by 1000 before formatting, so they are treated
                            // as seconds since the epoch: 1700000000 becomes 1700000000000 ms. The
                            // pay date appears above the ex-dividend date, both in bold 14 style.
                            values[2] = FormatUtils.formatStyled(parent.getContext(), "%1\n%2", new String[]{FormatUtils.formatDate(d.PaymentDate * 1000L), FormatUtils.formatDate(d.ExDividendDate * 1000L)}, new int[]{R.style.TextAppearance_App_14_Bold, R.style.TextAppearance_App_14_Bold});
                            desc = d.CompanyName;
                            if (desc == null) {
                                desc = "";
                            }
                            symbol = d.Symbol;
                            if (symbol == null) {
                                symbol = ""; break;
                            }
                            break;
                        case 3:
                            CalendarSplitsDO s = (CalendarSplitsDO) item.data;
                            // The split ratio is shown as the text it arrives with, without
                            // formatting.
                            values[1] = s.SplitRatio;
                            values[2] = FormatUtils.formatStyled(parent.getContext(), "%1\n%2", new String[]{FormatUtils.formatDate(s.PaymentDate * 1000L), FormatUtils.formatDate(s.ExDistributionDate * 1000L)}, new int[]{R.style.TextAppearance_App_14_Bold, R.style.TextAppearance_App_14_Bold});
                            desc = s.CompanyName;
                            if (desc == null) {
                                desc = "";
                            }
                            symbol = s.Symbol;
                            if (symbol == null) {
                                symbol = ""; break;
                            }
                            break;
                        case 4:
                            CalendarIPOsDO i = (CalendarIPOsDO) item.data;
                            values[1] = FormatUtils.format(i.NumberOfShares);
                            values[2] = FormatUtils.format(i.AmtExpPriceHigh);
                            desc = i.CompanyName;
                            if (desc == null) {
                                desc = "";
                            }
                            // IPO rows use ProposedTicker as the displayed symbol.
                            symbol = i.ProposedTicker;
                            if (symbol == null) {
                                symbol = ""; break;
                            }
                            break;
                    }
                    // The first column stacks the symbol in bold 20 over the company name in bold
                    // 12; nulls have already been replaced by empty strings above.
                    values[0] = FormatUtils.formatStyled(parent.getContext(), "%1\n%2", new String[]{symbol, desc}, new int[]{R.style.TextAppearance_App_20_Bold, R.style.TextAppearance_App_12_Bold});
                    finder.setText(R.id.calendar_col_1, values[0]);
                    finder.setText(R.id.calendar_col_2, values[1]);
                    finder.setText(R.id.calendar_col_3, values[2]);
                    break;
            }
            return rowView;
        }
    }

    /**
     * Merges one row adapter per loaded day in load order, takes results from the loader through
     * setData, and receives "load more" requests from the endless wrapper.
     */
    private class CalendarDataAdapter extends MergedAdapter implements LoadableListFragment.LoadableListAdapter<CalendarListFragment.CalendarResult<?>>, EndlessAdapter.OnEndlessListener {
        /**
         * The last endless wrapper that asked for more; it is told setDataSetLoaded after each
         * setData, including null results.
         */
        private EndlessAdapter pendingCallback;

        private CalendarDataAdapter() {
        }

        @Override
        public void setData(CalendarListFragment.CalendarResult<?> data) {
            if (data != null) {
                // The column header is added only once, before the first day's rows
                if (getAdapterCount() == 0) {
                    addAdapter(new CalendarRowAdapter(), true);
                }
                // Each new day is appended after the days already shown, so later pages appear
                // below earlier ones.
                addAdapter(new CalendarRowAdapter(data), true);
                notifyDataSetChanged();
            }
            // A failed load with a null result also reaches this call, so the endless wrapper is
            // signalled even when nothing was added.
            if (pendingCallback != null) {
                pendingCallback.setDataSetLoaded();
            }
        }

        @Override
        public void clearData() {
            // Empties the merged list; the next setData rebuilds it starting with the column
            // header.
            clearAdapters();
        }

        @Override
        public void onEndlessLoad(EndlessAdapter callback) {
            pendingCallback = callback;
            // The callback is stored even when the fragment is hidden, but no load starts then.
            // setDataSetLoaded is then called only when some later load delivers data.
            if (CalendarListFragment.this.isVisible()) {
                // Load the following day
                CalendarListFragment.this.pageDate.setTime(CalendarListFragment.this.pageDate.getTime() + 86400000);
                // restartLoader gets pageDate, not date, so each request is for the next day (t
                // becomes t + 86400000 ms) while date stays on the first day for onResume and
                // saved state.
                CalendarListFragment.this.restartLoader(CalendarListFragment.createArguments(CalendarListFragment.this.mode, CalendarListFragment.this.pageDate));
            }
        }
    }
}
