/*
 * Shows a paged list of news headlines in one of two modes, fixed in onCreate by whether the
 * params carry a category. In category mode the action bar's navigation spinner picks a category,
 * and for list-based categories a second spinner picks a watchlist whose symbols filter the news.
 * Otherwise a quote header shows the first symbol. A spinner selection rebuilds mParams; refresh()
 * then installs a fresh adapter, recomputes the loader arguments in resetLoaderArgs and restarts
 * the NewsListLoader. Results reach LoadableNewsAdapter.setData only while requestFetch is set,
 * and scrolling to the end asks for the next 20 rows starting at mStartRow.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.MarkitApi.NewsCategory;
import com.bralador.mobile.api.MarkitApi.NewsSource;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.LocalWatchlist.PositionWatchlist;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.adapters.EndlessAdapter;
import com.bralador.mobile3.adapters.EndlessLoadableAdapter;
import com.bralador.mobile3.adapters.MergedAdapter;
import com.bralador.mobile3.adapters.WatchListAdapter;
import com.bralador.mobile3.app.LoadableListFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.research.NewsListLoader.NewsListParams;
import com.bralador.mobile3.security.OverviewFragment.onSubscribeQuote;
import com.bralador.mobile3.settings.UISettings;
import com.bralador.mobile3.util.SpinnerHelper;
import com.bralador.mobile3.views.SecurityQuoteDetailView;
import com.bralador.mobile3.watchlist.WatchlistOrdering;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying a list of news headlines.
 */
public class NewsListFragment extends LoadableListFragment<NewsDocumentsDO> implements AdapterView.OnItemSelectedListener, QuoteSubscriber.QuoteListener {
	public static final String TAG = NewsListFragment.class.getSimpleName();

	/**
	 * Host activity, set in onAttach; it receives headline clicks and, when it also implements
	 * onSubscribeQuote, it registers this fragment for quote updates.
	 */
	private OnNewsHeadline mListener;
	private NewsSourceAdapter mNewsSourceAdapter;
	private NewsSectionAdapter mSectionAdapter;
	private LoadableNewsAdapter mNewsAdapter;
	private LinearLayout mSourceSpinnerLayout; // container of the news source spinner
	private Spinner mSourceSpinner;
	private Spinner mSectionSpinner;
	private WatchListAdapter mWatchListAdapter;
	private SecurityQuoteDetailView mQuoteView;
	/**
	 * Offset of the next page to request. resetLoaderArgs sets it to 0 and then advances it by 20
	 * after a full request, so the first endless load starts at row 20 and the next at row 40.
	 */
	private int mStartRow;
	/**
	 * Gate for setData: it is set whenever a request is issued here, and the first non-null result
	 * clears it, so one request replaces the headlines only once.
	 */
	private boolean requestFetch = false;
	private ActionBar mActionBar;
	/**
	 * The user's current selection; it is saved in onSaveInstanceState and replaced by spinner
	 * selections.
	 */
	private NewsListParams mParams;
	/**
	 * The params actually sent to the loader, with symbols taken from the selected watchlist and
	 * sources derived from the category; headline clicks pass these on to the host.
	 */
	private NewsListParams mRealParams;
	private boolean isCategoryMode = false;
	/**
	 * Login state last acted on, so onLoginStateChanged reacts only to a real change; it is
	 * restored from the "login" key after recreation.
	 */
	private boolean currentLoginState = false; 

	/**
	 * Stores the params in the arguments bundle, and onCreate reads them back when there is no
	 * saved state.
	 */
	public static NewsListFragment newInstance(NewsListParams params){
		NewsListFragment instance = new NewsListFragment();

		Bundle args = params.putIntoBundle(new Bundle());
		instance.setArguments(args);

		return instance;
	}

	/**
	 * The Activity calling this fragment must implement OnNewsHeadline
	 */
	public interface OnNewsHeadline {
		/**
		 * Receives the params used for the current load and the clicked row position.
		 */
		void onNewsHeadlineClick(NewsListParams params, int startRow);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		if (!(activity instanceof OnNewsHeadline)) {
			throw new IllegalArgumentException("Parent must implement OnNewsHeadline");
		}
		mListener = (OnNewsHeadline) activity;
		
		if (activity instanceof onSubscribeQuote) {
			((onSubscribeQuote) mListener).addQuoteListener(this);
		}
	}

	/**
	 * Builds arguments for a single symbol with no sources, category or sort; because the category
	 * is null, a fragment created from them runs in symbol mode.
	 */
	public static Bundle createNewsArgsForSymbol(String quoteSymbol) {
		ArrayList<String> list = Lists.newArrayList();
		list.add(quoteSymbol);

		NewsListParams params = new NewsListParams(list, null, null, null, 0L);
		return params.putIntoBundle(new Bundle());
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setLoadingText(getBaseActivity().getString(R.string.news_list_loading));

		if (icicle != null){
			currentLoginState = icicle.getBoolean("login");
			mParams = NewsListParams.getFromBundle(icicle);
		} else {
			currentLoginState = Base.getAccountManager().isLoggedIn();
			mParams = NewsListParams.getFromBundle(getArguments());
		}

		// The mode is decided once here; later changes to mParams do not switch it.
		isCategoryMode = mParams.getCategory() != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActionBar = getBaseActivity().getAppActionBar();

		LinearLayout container2 = (LinearLayout) inflater.inflate(R.layout.fragment_news_list, container, false);

		mSourceSpinner = (Spinner) container2.findViewById(R.id.news_source_spinner);
		mSourceSpinnerLayout = container2.findViewById(R.id.news_source_spinner_layout);
		
		mQuoteView = (SecurityQuoteDetailView) container2.findViewById(R.id.detail_header);
		mQuoteView.setVisibility(View.GONE);
		
		if (isCategoryMode) {
			/// in category mode the action bar is switched to show the section spinner
			mActionBar.removeDisplayFlags(4);
			mActionBar.addDisplayFlags(9);
			
			/// Attaching a NavigationSpinner to the Actionbar in order to select the news category
			mSectionAdapter = new NewsSectionAdapter(getBaseActivity());
			// The navigation spinner belongs to the action bar. The adapter keeps a reference to
			// it so its drop-down can style the selected row.
			mSectionSpinner = mActionBar.getNavSpinner();
			mSectionSpinner.setAdapter(mSectionAdapter);
			mSectionAdapter.setSpinner(mSectionSpinner);
			
			// to prevent onItemSelection to be triggered when initializing the spinner, delay the setting of the listener
			new Handler(Looper.getMainLooper()).post(() -> mSectionSpinner.setOnItemSelectedListener(this));
		}else{
			// The header is shown only when at least one symbol is present, and only the first
			// symbol is used.
			if (mParams.getSymbols() != null && mParams.getSymbols().size() > 0) {
				// Quote header for the symbol
				mQuoteView.setSymbol(mParams.getSymbols().get(0));
				mQuoteView.setVisibility(View.VISIBLE);
			}
		}
		updateSourceSpinner();
		
		// add listview to our view
		View rootView = super.onCreateView(inflater, container2, savedInstanceState);
		// Zero height with weight 1 makes the list fill whatever space the header and spinner row
		// leave.
		container2.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		return container2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter and the loader arguments are set up before the call to super.
		mNewsAdapter = new LoadableNewsAdapter();

		if (getListView() != null){
			getListView().setId(R.id.quote_news_list);
		}

		// The same LoadableNewsAdapter serves as both the data adapter and the endless listener.
		setListAdapter(new EndlessLoadableAdapter<>(mNewsAdapter, mNewsAdapter));
		getListView().setBackgroundResource(R.color.secondarySystemBackground);

		// based on whether we use savedInstanceState depends on whether we reload the news from our local store
		resetLoaderArgs(savedInstanceState==null);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * This method need to be hook in order to update the news adapter and the news source with the new 
	 * login state.
	 */
	@Override
	public void onLoginStateChanged(boolean isLoggedIn) {
		// Nothing happens unless the state actually differs from the last one handled.
		if (currentLoginState != isLoggedIn){
			currentLoginState = isLoggedIn;

			if (isCategoryMode) {
				NewsCategory newsCategory = mParams.getCategory();
				
				// For these categories the screen is closed through a back press and no reload
				// follows. For other categories the section list is rebuilt for the new login
				// state.
				if ((newsCategory == NewsCategory.DOW_JONES_TOP) || 
					(newsCategory == NewsCategory.MARKET_PULSE)  ||
					(newsCategory == NewsCategory.POSITIONS)	 ||
					(newsCategory == NewsCategory.SERVER_WATCH_LISTS) ||
					(newsCategory == NewsCategory.LOCAL_WATCH_LISTS)) {
					getActivity().onBackPressed();
					return;
				} else
					if (mSectionAdapter!=null) mSectionAdapter.notifyDataSetChanged(); // now the list of sections changed
			}else{
				// The source list depends on login, so the adapter re-queries its sources.
				if (mNewsSourceAdapter!=null) mNewsSourceAdapter.notifyDataSetChanged(); // now the list of sources changed
			}
			refresh(); 
		}
	}

	/**
	 * The listener is detached first so that the adapter and selection changes made here do not
	 * call onItemSelected, which would save preferences and refresh. It is re-attached by a post
	 * that runs after the current main-thread work.
	 */
	private void updateSourceSpinner() {
		mSourceSpinner.setOnItemSelectedListener(null);

		if (isCategoryMode) {
			// getListsForCategory returns null for categories that are not list-based, and then
			// the spinner row is hidden.
			List<Watchlist> lists = getListsForCategory(mParams.getCategory());
			if (lists == null){
				mSourceSpinnerLayout.setVisibility(View.GONE);
			} else {
				mWatchListAdapter = new WatchListAdapter(getActivity());
				mWatchListAdapter.setWatchlists(lists, false);
				mSourceSpinner.setAdapter(mWatchListAdapter);
				mSourceSpinnerLayout.setVisibility(View.VISIBLE);
				mSourceSpinner.setVisibility(View.VISIBLE);

				// Restores the watchlist previously chosen for this category by its local id. If
				// no id is saved or none matches, the spinner stays on its current selection.
				int pref = getWatchListPrefKey();
				String id = Base.getSettingsManager().getStringSetting(pref, null, false);
				if (id != null){
					for (int i=0; i < mWatchListAdapter.getCount(); i++){
						if (id.equals(mWatchListAdapter.getItem(i).getLocalId())){
							mSourceSpinner.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			// In symbol mode the source row stays hidden, the remembered news source is cleared,
			// and position 0, the null "all sources" entry, is selected.
			mSourceSpinnerLayout.setVisibility(View.GONE);
			mNewsSourceAdapter = new NewsSourceAdapter(getActivity());
			mSourceSpinner.setAdapter(mNewsSourceAdapter);
			
			if (UISettings.getLastNewsSource() != null)
				UISettings.setLastNewsSource(null);
			mSourceSpinner.setSelection(0);
		}
				
		// now we set the listener on a delay
		new Handler(Looper.getMainLooper()).post(() -> mSourceSpinner.setOnItemSelectedListener(this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("login", Base.getAccountManager().isLoggedIn()); // record the current login state
		mParams.putIntoBundle(outState);
	}
	
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// A category selection keeps the symbols, takes sources from the category, sorts by
    	// popularity only for Dow Jones top news, and then rebuilds the source spinner, because
    	// its watchlists depend on the category.
    	if (parent == mSectionSpinner) {
	    	NewsCategory selectedCategory = (NewsCategory) parent.getItemAtPosition(position);
	    	
	    	ArrayList<NewsSource> sources = NewsHomeFragment.getNewsSources(selectedCategory);
	    	
	    	String sort = null;
	    	if (selectedCategory == NewsCategory.DOW_JONES_TOP)
	    		sort = "popularity";
	    	
			mParams = new NewsListParams(mParams.getSymbols(), sources, selectedCategory, sort, NewsListParams.now());
			
			updateSourceSpinner();
			
    	} else if (parent == mSourceSpinner) {
			// remember the selected watchlist or news source
        	if (isCategoryMode) {
        		int prefKey = getWatchListPrefKey();
        		Watchlist list = (Watchlist) parent.getSelectedItem();
        		if (list != null)
        			Base.getSettingsManager().putStringSetting(prefKey, list.getLocalId(), false); 
        		else
        			Base.getSettingsManager().removeSetting(prefKey, false);
        	}else{
	    		MarkitApi.NewsSource selectedSource = (MarkitApi.NewsSource) parent.getItemAtPosition(position);
	    		UISettings.setLastNewsSource(selectedSource);
	    		
	    		ArrayList<MarkitApi.NewsSource> sources = null; 
	    		// Position 0 yields a null source, which leaves sources null.
	    		if (selectedSource != null)
		    		sources = Lists.newArrayList(selectedSource);
	    		
	    		mParams = new NewsListParams(mParams.getSymbols(), sources, null, null, NewsListParams.now());
        	}
        }
        // Both spinners end in a full reload.
        refresh();
	}

	/**
	 * Hides the content, drops the old headlines and endless state by installing a new adapter,
	 * rebuilds the arguments with the NewsList cleared, and restarts the loader.
	 */
	protected void refresh() {
    	setContentShown(false);
    	
		mNewsAdapter = new LoadableNewsAdapter();
		setListAdapter(new EndlessLoadableAdapter<>(mNewsAdapter, mNewsAdapter));

		resetLoaderArgs(true);

		restartLoader();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mListener != null) {
			// mRealParams is passed rather than mParams, so the host receives the query that
			// produced these rows.
			mListener.onNewsHeadlineClick(mRealParams, position);
		}

	}


	@Override
	public Loader<NewsDocumentsDO> createLoader(Bundle bundle) {
		return new NewsListLoader(getActivity(), bundle); 
	}

    @Override
    public String getDefaultEmptyText() {
    	if (isCategoryMode) {
    		NewsCategory category = mParams.getCategory();
			if ((category == NewsCategory.POSITIONS) ||
				(category == NewsCategory.SERVER_WATCH_LISTS) ||
				(category == NewsCategory.LOCAL_WATCH_LISTS)) { 
	    		List<String> symbols = getSelectedSymbols((Watchlist)mSourceSpinner.getSelectedItem());
	    		if (symbols.isEmpty()){
	    			if (category == NewsCategory.POSITIONS)
	    				return getString(R.string.news_no_positions);
	    			else
	    				return getString(R.string.news_no_symbols);
	    		} else {
	    			return getString(R.string.news_no_list_news);
	    		}
			}
		}
 		
    	return getString(R.string.news_list_empty);
    }

	@Override
	public LoaderId getLoaderId() {
		return LoaderId.NEWS_LIST;
	}

	//---------------------------------------------------------------------------------------------------------
	// News Adapters

	public static class NewsSectionAdapter extends BaseAdapter {
		private List<Object> mData = Lists.newArrayList();
		private LayoutInflater mInflater;
		private Spinner mSpinner; 
		private Context mContext;

		public NewsSectionAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			notifyDataSetChanged();
		}
		
		public void setSpinner(Spinner spinner){
			mSpinner = spinner;
		}
		
		private boolean loggedIn() {
			return Base.getAccountManager().isLoggedIn();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return !( getItem(position) instanceof String );
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.actionbar_spinner_item, parent, false);
			}
			String value = "";
			
			if(getItem(position) instanceof NewsCategory){
				value = ((NewsCategory) getItem(position)).display;
			}else{
				value = (String) getItem(position);
			}
			
			((TextView)convertView).setText(value);
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			Boolean isCategory = getItem(position) instanceof NewsCategory;
			
			if(isCategory){
				view = mInflater.inflate(R.layout.popup_simple_item, parent, false);
			}else{
				view = mInflater.inflate(R.layout.popup_header_item, parent, false);
			}
			
			TextView menuItem = ((TextView)view);
			if (isCategory){
				menuItem.setText(((NewsCategory) getItem(position)).display);
				menuItem.setTextAppearance((mSpinner.getSelectedItemPosition()==position)?R.style.Body1SubHeadText_Primary:R.style.Body1Text_Primary);
			}else if(getItem(position) instanceof String){
				menuItem.setText((String) getItem(position));
				menuItem.setTextAppearance(R.style.Body1Text_Primary);
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			mData.clear();
			
			if (loggedIn()) {
				boolean ES_NewsAuthorized = Base.getEntitlementsManager().hasNews(NewsSource.DOW_JONES_TOP);
				
				if (ES_NewsAuthorized) {
					mData.add(NewsCategory.DOW_JONES_TOP);
				} else {
					mData.add(NewsCategory.MARKET_PULSE);
				}
				
				mData.add(mContext.getString(R.string.news_mynews));
	
				mData.add(NewsCategory.POSITIONS);
				mData.add(NewsCategory.SERVER_WATCH_LISTS);
				mData.add(NewsCategory.LATEST_NEWS);
				
				mData.add(mContext.getString(R.string.news_categories));
				if (ES_NewsAuthorized) {
					mData.add(NewsCategory.MARKET_PULSE);
				}
			}else{
				mData.add(NewsCategory.MARKET_PULSE);
				mData.add(mContext.getString(R.string.news_categories));

				mData.add(NewsCategory.LOCAL_WATCH_LISTS);
			}
			mData.addAll(MarkitApi.getCategories());
			
			// Observers are notified only after mData has been fully rebuilt.
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Position 0 is a null item meaning all sources, and later positions map one lower into
	 * MarkitApi.getSources. For example, with 3 sources the count is 4 and position 2 returns
	 * source index 1. Sources are queried on every call, so a login change shows up after
	 * notifyDataSetChanged.
	 */
	public static class NewsSourceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String mAllSources;
		private SpinnerHelper mSpinnerHelper = new SpinnerHelper(R.string.news_source);

		public NewsSourceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mAllSources = context.getString(R.string.news_all_sources);
		}


		private boolean loggedIn() {
			return Base.getAccountManager().isLoggedIn();
		}


		@Override
		public int getCount() {
			return MarkitApi.getSources(loggedIn()).size()+1;
		}

		@Override
		public NewsSource getItem(int position) {
			if (position==0) {
				return null;
			} else {
				return MarkitApi.getSources(loggedIn()).get(position-1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsSource item = getItem(position);
			return mSpinnerHelper.getSpinnerView(position, convertView, parent, (item!=null)?item.display:mAllSources);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView==null){
				view = mInflater.inflate(R.layout.dialog_item_select, parent, false);
			} else {
				view = convertView;
			}
			NewsSource item = getItem(position);
			if (item==null) {
				((TextView)view).setText(mAllSources);
			} else {
				((TextView)view).setText(item.display);
			}

			return view;
		}

	}
	
	//---------------------------------------------------------------------------------------------------------
	// News Helper Methods
	
	private void resetLoaderArgs(boolean reset) {
		NewsCategory cat = mParams.getCategory();
		ArrayList<String> symbols = mParams.getSymbols();
		String sort = mParams.getSort();
		mStartRow = 0;

		if (reset) {
			NewsList.getInstance().clear();
		}

		setEmptyText(getDefaultEmptyText());

		
		/// in Category Mode then we can request for news without any filter, or display news related to the element
		/// of the different lists (positions, Watchlists, Selected Watchlist).
		if (isCategoryMode) {
			// Let's set our sections spinner to appropriate category
			if (cat != null && mSectionSpinner.getSelectedItem() != cat){
				for (int i=0; i < mSectionAdapter.getCount(); i++){
					if (mSectionAdapter.getItem(i) == cat){
						mSectionSpinner.setSelection(i);
						break;
					}
				}
			}
	
			// For list-based categories the symbols come from the selected watchlist instead of
			// mParams. If none remain, a request built from default params with start -1 and 0
			// rows is stored and the method returns.
			if ((cat == NewsCategory.POSITIONS) || 
				(cat == NewsCategory.SERVER_WATCH_LISTS) ||
				(cat == NewsCategory.LOCAL_WATCH_LISTS)){
	
				Watchlist watchlist = (Watchlist) mSourceSpinner.getSelectedItem();
	
				symbols = getSelectedSymbols(watchlist);
				
				if (symbols.isEmpty()) {
					//put in a bogus request so we get no data back.
					setLoaderArguments(NewsListLoader.createArguments(new NewsListParams(), -1, 0));
	
					// the empty result then shows the empty text set above
					requestFetch = true;
					return;
				}
			}
		}
		
		// Sources are derived from the category alone, and the request is stamped with the current
		// time.
		ArrayList<NewsSource> sources = NewsHomeFragment.getNewsSources(cat);
		mRealParams = new NewsListParams(symbols, sources, cat, sort, NewsListParams.now());
		
		// Only a reset requests a full page of 20 from row 0; a restore passes -9 as the row
		// count.
		int rows = reset?20:-9;
		Bundle loaderArguments = NewsListLoader.createArguments(mRealParams, mStartRow, rows);
		setLoaderArguments(loaderArguments);

		// Moves the offset past the first page, so the next endless load starts at row 20.
		mStartRow += 20;
		requestFetch = true;
	}
	
	/**
	 * Maps each list-based category to its own settings key, so each category remembers its own
	 * watchlist; any other category yields 0.
	 */
	private int getWatchListPrefKey(){
		return ( (mParams.getCategory() == NewsCategory.POSITIONS) ? R.string.news_mypos_pref : 
			   ( (mParams.getCategory() == NewsCategory.SERVER_WATCH_LISTS) ? R.string.news_mywatch_pref :  
			   (  (mParams.getCategory() == NewsCategory.LOCAL_WATCH_LISTS) ? R.string.news_mylocal_pref : 0 )));
	}
	
	/**
	 * Returns null for categories that are not list-based. POSITIONS keeps only PositionWatchlist
	 * entries, SERVER_WATCH_LISTS keeps every non-position list, and LOCAL_WATCH_LISTS keeps
	 * LocalWatchlist entries that are not position lists. The result is then put in the user's
	 * saved order.
	 */
	private List<Watchlist> getListsForCategory(NewsCategory cat){
		List<Watchlist> lists = null;
		if ( (cat == NewsCategory.SERVER_WATCH_LISTS) || (cat == NewsCategory.LOCAL_WATCH_LISTS) || (cat == NewsCategory.POSITIONS)) {	
			lists = Lists.newArrayList();
			
			for(Watchlist list:Base.getWatchListManager().getAllLists()){
				if (cat == NewsCategory.POSITIONS){
					if (list instanceof PositionWatchlist)
						lists.add(list);
				} else if (cat == NewsCategory.SERVER_WATCH_LISTS){
					if (!(list instanceof PositionWatchlist))
						lists.add(list);
				} else if (cat == NewsCategory.LOCAL_WATCH_LISTS){
					if (list instanceof LocalWatchlist){
						if (!(list instanceof PositionWatchlist))
							lists.add(list);						
					}
				}
			}
			lists = new WatchlistOrdering(getActivity()).loadWatchListOrder(lists);
		}
		return lists;
	}

	/**
	 * Turns a watchlist into news tickers: bonds are dropped, options contribute their underlying,
	 * taken first from the quote and then from the symbol, and tickers starting with "$" are
	 * skipped. Only underlyings are de-duplicated; for example, AAPL, $SPX and two MSFT options
	 * give [AAPL, MSFT]. A null watchlist yields an empty list.
	 */
	private ArrayList<String> getSelectedSymbols(Watchlist watchlist){
		ArrayList<String> symbols = Lists.newArrayList();
		
		if (watchlist != null) {
			for (Symbol symbol : watchlist.getSymbols()) {
				if (symbol.isBond()){
					// bonds are skipped
				} else if (symbol.isOption()){
					// for options use underlying
					String under = null;
					if (symbol.hasQuote()){
						under = symbol.getQuote().getUnderlyingSymbol();
					}
					if (under == null){
						under = symbol.getUnderlyingSymbol();
					}

					if (under != null){
						if (!symbols.contains(under)){
							symbols.add(under);
						}
					}
				} else {
					// skip tickers starting with $
					if(!symbol.getTicker().startsWith("$")){
						symbols.add(symbol.getTicker());
					}
				}
			}
		}
		
		return symbols;
	}

	/**
	 * Merged adapter that holds the headline adapter for the latest accepted result and forwards
	 * end-of-list events into paged loader restarts.
	 */
	private class LoadableNewsAdapter extends MergedAdapter implements LoadableListFragment.LoadableListAdapter<NewsDocumentsDO>, EndlessAdapter.OnEndlessListener {

		/**
		 * Captured on the first endless callback and null until then, so setData's endless calls
		 * are skipped before any scrolling.
		 */
		private EndlessAdapter mEndless;

		@Override
		public void setData(NewsDocumentsDO data) {

			if (data != null && requestFetch) {
				requestFetch = false;
				clearAdapters();
				NewsHeadlineAdapter adp = new NewsHeadlineAdapter(getActivity(), data, isCategoryMode);
				addAdapter(adp, true);
				notifyDataSetChanged();

				if (data.Documents.size() < 10) {
					if (mEndless != null) mEndless.setEndlessEnabled(false);
				}

			}

			if (mEndless != null) mEndless.setDataSetLoaded();

		}

		@Override
		public void clearData() {

		}

		@Override
		public void onEndlessLoad(EndlessAdapter endlessAdapter) {
			mEndless = endlessAdapter;
			if (isVisible()) {

				Bundle args = getLoaderArguments();
				restartLoader(NewsListLoader.updateOffset(args, mStartRow, 20));

				mStartRow += 20;
				requestFetch = true;

			}
		}
	}

	@Override
	public void onQuote(Quote quote, Quote previousQuote) {        
		if (mQuoteView != null) mQuoteView.onQuoteUpdate(quote);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mListener!=null){
			if (mListener instanceof onSubscribeQuote) {
				((onSubscribeQuote) mListener).addQuoteListener(this);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mListener!=null){
			if (mListener instanceof onSubscribeQuote) {
				((onSubscribeQuote) mListener).removeQuoteListener(this);
			}
		}
	}

	@Override
	public void onQuoteNotFound(String symbol) {
		// When the quote cannot be found, the quote header is hidden.
		if (mQuoteView != null) mQuoteView.setVisibility(View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
