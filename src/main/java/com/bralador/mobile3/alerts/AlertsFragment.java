/*
 * Shows the signed-in user's price alerts in a list that can be narrowed by status and reordered
 * by one of six sort orders, both chosen from two spinners. A loader produces a Result holding
 * either the alert list or a login error. The adapter keeps that full list and, through its
 * Filter, builds the visible list from the predicate and comparator that the current status and
 * sort strings select in two static maps. Spinner picks update those strings, save them through
 * the settings manager and rerun the filter. Tapping a row or the top menu action hands control to
 * the host activity, which onAttach requires to implement CreateAlertFragment.OnCreateAlert.
 */
package com.bralador.mobile3.alerts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.model.PriceAlertsDO;
import com.bralador.mobile.util.Result;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.LoadableListFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.IcsSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Typed on Result<List<PriceAlertsDO>>, which is what createLoader's loader returns and what the
 * adapter's setData receives; the same instance also listens for item clicks on both spinners.
 */
public class AlertsFragment
    extends LoadableListFragment<Result<List<PriceAlertsDO>>>
    implements IcsSpinner.OnItemClickListener
{
    /**
     * Created in onActivityCreated, so it is null before then; onListItemClick and setData both
     * read it.
     */
    private AlertsAdapter mAlertsAdapter;
    
    /**
     * Set in onAttach and used both for row taps and for the top menu action.
     */
    private CreateAlertFragment.OnCreateAlert mListener;

    public static final String TAG = AlertsFragment.class.getSimpleName();
    
    // strings for filtering
    public static final String ALL = "all";
    public static final String ACTIVE = "active";
    public static final String TRIGGERED = "triggered";
    public static final String CANCELLED = "canceled";
    public static final String NEWEST = "newest";
    public static final String OLDEST = "oldest";
    public static final String ATOZ = "atoz";
    public static final String ZTOA = "ztoa";
    public static final String ALERTTYPE = "alertType";
    public static final String ALERTPRICE = "alertPrice";
    
    /**
     * onItemClick uses the spinner position as an index into these arrays, and onCreateView turns
     * a stored string back into a position with indexOf, so position i and entry i must stay
     * aligned. Each entry must also be a key of alertMaps or alertSortMaps.
     */
    public static final String[] filterStatusVals = {ALL,ACTIVE,TRIGGERED,CANCELLED};
    public static final String[] filterTypeVals = {NEWEST,OLDEST,ATOZ,ZTOA,ALERTTYPE,ALERTPRICE};
    
    /**
     * Last spinner positions acted on; onItemClick compares against them so that picking the
     * current entry again does nothing.
     */
    private int mLastStatus = 0, mLastType = 0;

    @Override
    public Loader<Result<List<PriceAlertsDO>>> createLoader(Bundle params) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Steps back seven calendar days from now, counted in the New York time zone, and the
        // loader receives that instant in milliseconds as its since value.
        c.add(Calendar.DAY_OF_MONTH, -7);
        return new PriceAlertsLoader(c.getTimeInMillis());
    }

    @Override
    public String getDefaultEmptyText() {
        return "No Alerts Found";
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the adapter's filtered list, so it picks the alert as currently
		// shown after filtering and sorting.
		PriceAlertsDO alert = mAlertsAdapter.getItem(position);
		// Open price alert detail for selected option
		mListener.onCreateAlert(1, alert);
    }

    @Override
    public LoaderId getLoaderId() {
        return LoaderId.PRICE_ALERTS;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter inflates its rows with the activity as the Context.
        mAlertsAdapter = new AlertsAdapter(getActivity());
        setListAdapter(mAlertsAdapter);
    }

    /** 
     * Set up creation of fragment view, initializing views and setting listeners and adapters.
     * 
     * @param inflater The LayoutInflater used to inflate the views
     * @param container The parent container to which the views will be added
     * @param savedInstanceState The saved state of the fragment to be recreated
     * @return The parent view containing the child views defined in the xml and overridden
     *          here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// ActionBar Title
    	getActivity().setTitle(getString(R.string.price_alerts));
    	
    	// Restores the last status and sort choices saved by onItemClick. These strings must be
    	// set before any filter pass, because performFiltering looks them up in the maps.
    	mAlertStatusFilter = Base.getSettingsManager().getPriceAlertStatus();
    	mAlertSortFilter = Base.getSettingsManager().getPriceAlertSort();
    	
    	View view = super.onCreateViewWrapped(R.layout.fragment_alerts, inflater, container, savedInstanceState);
    	IcsSpinner filterStatus = (IcsSpinner)view.findViewById(R.id.alert_status_filter);
    	IcsSpinner filterType = (IcsSpinner)view.findViewById(R.id.alert_sort_filter);

    	// indexOf yields -1 when a stored string is not in the array. mLastStatus and mLastType
    	// then hold -1 too, so the first pick of any entry counts as a change.
    	filterStatus.setSelection(Arrays.asList(filterStatusVals).indexOf(mAlertStatusFilter));
    	filterType.setSelection(Arrays.asList(filterTypeVals).indexOf(mAlertSortFilter));
    	// remember the restored selections so choosing another entry is detected
    	mLastStatus = Arrays.asList(filterStatusVals).indexOf(mAlertStatusFilter);
    	mLastType = Arrays.asList(filterTypeVals).indexOf(mAlertSortFilter);

    	// Both spinners share one onItemClick, which tells them apart by view id.
    	filterType.setOnItemClickListener(this);
    	filterStatus.setOnItemClickListener(this);

        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		
	}
    /**
     * Loads the alert list off the UI thread; since holds the cutoff passed in by createLoader.
     */
    public static class PriceAlertsLoader
        extends AsyncTaskLoader<Result<List<PriceAlertsDO>>>
    {
        final long since;

        PriceAlertsLoader(long since) {
            super(Base.getContext());

            this.since = since;
        }

        @Override
        public void onStartLoading() {
            // forceLoad runs loadInBackground again on every start, since no earlier result is
            // stored here.
            forceLoad();
        }

        @Override
        public Result<List<PriceAlertsDO>> loadInBackground() {
        	Result<List<PriceAlertsDO>> result;

            // A logged-in user gets a list of six alerts; otherwise the Result carries an ApiError
            // and no list.
            if (Base.getAccountManager().isLoggedIn()) {
                // The statuses here are capitalised, but the predicates compare
                // case-insensitively, so they still match. Timestamps are parsed by getDate for
                // the date sorts, and any that fail to parse count as the current time.
                List<PriceAlertsDO> alerts = Lists.newArrayList(new PriceAlertsDO("AAPL", "Rangold Resources Lt","Active","LAST","GREATER",55.50,"09/25/13 11:38AM EST"),
						new PriceAlertsDO("B", "Rangold Resources Lt","Triggered","LAST","GREATER",65.50,"09/26/13 11:38AM EST"),
						new PriceAlertsDO("C", "Rangold Resources Lt","Cancelled","LAST","GREATER",75.50,"09/27/13 11:38AM EST"),
						new PriceAlertsDO("D", "Rangold Resources Lt","Active","LAST","GREATER",85.50,"09/28/13 11:38AM EST"),
						new PriceAlertsDO("E", "Rangold Resources Lt","Triggered","LAST","GREATER",95.50,"09/29/13 11:38AM EST"),
						new PriceAlertsDO("FB", "Rangold Resources Lt","Cancelled","LAST","GREATER",95.50,"09/30/13 11:38AM EST"));
                result = new Result<List<PriceAlertsDO>>(alerts);
            }
            else {
                result = new Result<List<PriceAlertsDO>>(new ApiError("You must be logged in to see Price Alerts", "You must be logged in to see Price Alerts"));
            }
            
            return result;
        }
    }


    // ================================================================================
    // Alerts Adapter
    // ================================================================================
    public class AlertsAdapter
        extends BaseAdapter
        implements Filterable, LoadableListFragment.LoadableListAdapter<Result<List<PriceAlertsDO>>>
    {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * mUnfiltered is the full loaded list that the Filter reads, and mFiltered is what
         * getCount, getItem and getView show. setData assigns the same list object to both, and a
         * filter pass then replaces mFiltered with a new list.
         */
        private List<PriceAlertsDO> mFiltered = new ArrayList<PriceAlertsDO>();
        private List<PriceAlertsDO> mUnfiltered = new ArrayList<PriceAlertsDO>();

	    /**
	     * The CharSequence constraint is ignored; the fragment's mAlertStatusFilter and
	     * mAlertSortFilter alone decide what is kept and in which order.
	     */
	    private Filter mFilter = new Filter() {


			@Override
			protected FilterResults performFiltering(CharSequence seq) {
				
			    FilterResults results = new FilterResults();
				List<PriceAlertsDO> all = Lists.newArrayList();
				
				// Copying into a new list lets the sort below reorder it without touching
				// mUnfiltered. The status string must be a key of alertMaps, since a missing key
				// gives a null predicate.
				all = Lists.newArrayList(Iterables.filter(mUnfiltered, alertMaps.get(mAlertStatusFilter)));
				results.values = all;
				results.count = all.size();
				
				// Sorting after count is read is fine because sorting keeps the size. The sort
				// string must be a key of alertSortMaps. Example: with "alertPrice", thresholds
				// 55.50, 95.50 and 85.50 come out as 95.50, 85.50, 55.50.
				Collections.sort(all, alertSortMaps.get(mAlertSortFilter));
				
			    return results;
				
			}

            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the list the ListView reads is swapped here.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mFiltered = (List<PriceAlertsDO>) results.values;
                // An empty result invalidates the data set instead of reporting a change; for
                // example, choosing "triggered" when no alert has that status leaves zero rows.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
	    };

        public AlertsAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Finds the four row TextViews by id for each row view it resolves.
         */
        private final ViewHolderFactory rowVHF =
			new ViewHolderFactory(R.id.alert_symbol,
                                  R.id.alert_status,
                                  R.id.alert_price,
                                  R.id.alert_timestamp);

		public void clearData() {
    		
		}
		
		public int getCount() {
        	return mFiltered.size(); 
        }
        
        public Filter getFilter() {
        	return mFilter; 
        }
        
        public PriceAlertsDO getItem(int position) {
        	return mFiltered.get(position);
        }
        
        /**
         * Ids are plain positions, so they do not stay with an alert when a filter pass reorders
         * the rows.
         */
        public long getItemId(int position) {
        	return position;
        }
		
			@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// Rows are recycled: a row view is inflated only when convertView is null, otherwise
	    	// the old view is filled with this position's data.
	    	if (convertView == null) {
	    		convertView = mInflater.inflate(R.layout.item_alert, parent, false);
	    	}
	        
	    	PriceAlertsDO data = getItem(position);
	
	        ViewHolderFactory.ViewHolder vh = rowVHF.resolveViewHolder(convertView);
	
	    	// %1 and %2 take the symbol and the description, each styled with the text appearance
	    	// at the same index in the int array.
	    	Spannable symbolText = Utils.simpleFormatWithTextApperances(mContext,
	    	    "%1 %2",
	    	     new String[] {data.symbol, data.description},
	    	     new int[] {R.style.TextAppearance_App_T5, R.style.TextAppearance_App_T6});
	    	
	        vh.setTextViewText(R.id.alert_symbol, symbolText);
	        vh.setTextViewText(R.id.alert_status, data.alertStatus);
	        // Example: alertField LAST, operator GREATER and threshold 55.50 render as "LAST price
	        // GREATER 55.5".
	        vh.setTextViewText(R.id.alert_price, data.alertField + " price " + data.operator + " " + data.threshold);
	        vh.setTextViewText(R.id.alert_timestamp, data.dateTime);
	
	        return convertView;
		}
			
        public boolean isEmpty() {
        	return mFiltered.size() == 0; 
        }
			
        /**
         * Called with each loader result. On success the list becomes both the shown and the full
         * list, and a filter pass then applies the stored status and sort, so the shown order
         * follows the sort only once publishResults replaces mFiltered.
         */
        public void setData(Result<List<PriceAlertsDO>> result) {
            if (!result.hasError()) {
                mFiltered = result.data;
                mUnfiltered = result.data;
                if (mUnfiltered.size() > 0) {
                	// mAlertsAdapter is this adapter, which implements Filterable, so the filter
                	// branch runs whenever the fragment has assigned it; the else branch covers a
                	// call before that.
                	if( mAlertsAdapter != null && mAlertsAdapter instanceof Filterable) { mAlertsAdapter.getFilter().filter(""); } else { notifyDataSetChanged(); }
                } else {
                	// An empty list skips filtering and goes straight to setContentShown(true).
                	setContentShown(true);
                }
            }
            // TODO Handle errors
        }
    }
    

    // ================================================================================
    // IcsSpinner for alert filtering and sorting
    // ================================================================================
    @Override
    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {
    	final int optionId = spinner.getId();
    	
    	switch (optionId) {
	    	case R.id.alert_status_filter:
	    		// Only a position different from the last one acted on updates the stored string,
	    		// saves it and refilters.
	    		if( mLastStatus != position ) {
	    			mLastStatus = position;
	    			mAlertStatusFilter = filterStatusVals[position];
	    			// This saved value is what onCreateView reads back the next time the view is
	    			// built.
	    			Base.getSettingsManager().setPriceAlertStatus(mAlertStatusFilter);
		            // The check covers a click that arrives before onActivityCreated has set the
		            // list adapter.
		            if (getListAdapter() != null && getListAdapter() instanceof Filterable) {
		            	((Filterable)getListAdapter()).getFilter().filter("");
		            }
	        	}
    	    	break;
	    	case R.id.alert_sort_filter:
	    		if( mLastType != position ) {
	    			mLastType = position;
	    			mAlertSortFilter = filterTypeVals[position];
	    			Base.getSettingsManager().setPriceAlertSort(mAlertSortFilter);
		            if (getListAdapter() != null && getListAdapter() instanceof Filterable) {
		            	((Filterable)getListAdapter()).getFilter().filter("");
		            }
	        	}
    	    	break;
    	}
    }
    
    // current filter strings, keys into the static predicate/comparator maps below
    private String mAlertStatusFilter = null;
    private String mAlertSortFilter = null;

    private static final Predicate<PriceAlertsDO> activeAlerts = new Predicate<PriceAlertsDO>() {
		@Override
		public boolean apply(PriceAlertsDO s) {
			// Case-insensitive, so "Active" from the loader matches.
			return "active".equalsIgnoreCase(s.alertStatus);
		}
    };

    /**
     * Backs the "all" status by keeping every alert.
     */
    private static final Predicate<PriceAlertsDO> allAlerts = new Predicate<PriceAlertsDO>() {
        @Override
        public boolean apply(PriceAlertsDO s) {
            return true;
        }
    };

    private static final Comparator<PriceAlertsDO> newestComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            // Later dates come first. Equal dates return 0.
            return getDate(rhs.dateTime).compareTo(getDate(lhs.dateTime));
        }
    };
    
    private static final Comparator<PriceAlertsDO> oldestComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            // Earlier dates first. Two timestamps that fail to parse both become the current time
            // in getDate, so their order is not meaningful.
            return getDate(lhs.dateTime).compareTo(getDate(rhs.dateTime));
        }
    };
    
    private static final Comparator<PriceAlertsDO> atozComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            // String.compareTo orders by character values, so the loader's symbols sort as "AAPL",
            // "B", "C", "D", "E", "FB", and uppercase comes before lowercase.
            return (lhs.symbol.compareTo(rhs.symbol));
        }
    };
    
    private static final Comparator<PriceAlertsDO> ztoaComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            return (rhs.symbol.compareTo(lhs.symbol));
        }
    };
    
    private static final Comparator<PriceAlertsDO> alertTypeComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            // Orders by status text, so the loader's values group as "Active", then "Cancelled",
            // then "Triggered".
            return (lhs.alertStatus.compareTo(rhs.alertStatus));
        }
    };
    
    private static final Comparator<PriceAlertsDO> alertPriceComparator = new Comparator<PriceAlertsDO>() {
        @Override
        public int compare(PriceAlertsDO lhs, PriceAlertsDO rhs) {
            // Higher thresholds come first: 95.50 against 55.50 gives -1, and equal thresholds
            // give 0, so the two 95.50 alerts keep their relative order in the list sort.
            return (lhs.threshold > rhs.threshold ? -1 : (lhs.threshold==rhs.threshold ? 0 : 1));
        }
    };
        
    private static final Predicate<PriceAlertsDO> triggeredAlerts = new Predicate<PriceAlertsDO>() {
		@Override
		public boolean apply(PriceAlertsDO s) {
			return "triggered".equalsIgnoreCase(s.alertStatus);
		}
    };

    private static final Predicate<PriceAlertsDO> cancelledAlerts = new Predicate<PriceAlertsDO>() {
		@Override
		public boolean apply(PriceAlertsDO s) {
			// Matches the "Cancelled" spelling of the loader data; the map key CANCELLED is a
			// separate string that only selects this predicate.
			return "cancelled".equalsIgnoreCase(s.alertStatus);
		}
    };
    
    /**
     * Keyed by the filterStatusVals strings, and each of the four has a predicate.
     */
    public static final HashMap<String,Predicate<PriceAlertsDO>> alertMaps = new HashMap<String,Predicate<PriceAlertsDO>>();
    static {
    	// Static initialisers run in textual order, so every predicate and comparator field above
    	// is already set when these blocks fill the maps.
    	alertMaps.put(ALL, allAlerts);
    	alertMaps.put(ACTIVE, activeAlerts);
    	alertMaps.put(CANCELLED, cancelledAlerts);
    	alertMaps.put(TRIGGERED, triggeredAlerts);
    }
    
    /**
     * Keyed by the filterTypeVals strings, and each of the six has a comparator.
     */
    public static final HashMap<String,Comparator<PriceAlertsDO>> alertSortMaps = new HashMap<String,Comparator<PriceAlertsDO>>();
    static {
    	alertSortMaps.put(NEWEST, newestComparator);
    	alertSortMaps.put(OLDEST, oldestComparator);
    	alertSortMaps.put(ATOZ, atozComparator);
    	alertSortMaps.put(ZTOA, ztoaComparator);
    	alertSortMaps.put(ALERTPRICE, alertPriceComparator);
    	alertSortMaps.put(ALERTTYPE, alertTypeComparator);
    }
    
    /**
     * The fragment's view has been created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {       
        // Reports the screen to analytics each time the view is created, so recreating the view
        // reports it again.
        super.onViewCreated(view, savedInstanceState);

        // mark page for analytics
        AnalyticFactory.getAnalytics().sendViewState(this.getActivity(), "android:alerts");
    }
    
    /**
     * Ensure the parent activity implements the necessary interface
     * 
     * @param activity The activity hosting this fragment
     */
    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        // Verify the parent activity implements the proper interface
        if( !(activity instanceof CreateAlertFragment.OnCreateAlert) ) {
            throw new IllegalArgumentException("Parent must implement OnCreateAlert");
        }
        // Assigned only after the check passes, so when set, mListener is always an OnCreateAlert.
        mListener = (CreateAlertFragment.OnCreateAlert)activity;
    }
    
    /**
     * Parses with a new SimpleDateFormat on each call, US locale and pattern "MM/dd/yyyy hh:mma
     * z", so no formatter is shared with the filter's worker thread. A string that fails to parse
     * becomes the current time and so sorts as newest.
     */
    private static Date getDate(String dateTime)
    {
    	Date date;
    	SimpleDateFormat sdf =  new SimpleDateFormat("MM/dd/yyyy hh:mma z", Locale.US);
    	try {
    		date = sdf.parse(dateTime);
    	}
    	catch (ParseException e) {
    		date = new Date();
    	}
    	
    	return date;
    }
    
    /*
     * Menu methods
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without this call Android does not call onCreateOptionsMenu for this fragment.
	    setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.action_alert_top, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch( item.getItemId() ) {
    	    // Load Create Alert panel
		    case R.id.action_alert_top:
			    // Passes null where a row tap passes the chosen alert, with a different int code.
			    mListener.onCreateAlert(2, null);
			    handled = true;
			    break;
			default:
	    	    // Items this fragment does not handle go to the superclass, whose answer is
	    	    // returned.
	    	    handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
}
