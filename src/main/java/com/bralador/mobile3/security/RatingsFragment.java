/*
 * Shows a security's analyst ratings as a list, one row per rating source, each row giving a scale
 * of titles plus the index of the current rating, and an optional report badge. On resume, when
 * logged in, it asks the research manager for ratings of the symbol in its arguments. A
 * RatingsEvent later fills the adapter, and login or logout events reload or reset the view, with
 * setState keeping the empty text, the list contents and the loading display in step. The static
 * PROVIDERS table lets the adapter drop unknown sources and map each rating to a title index.
 * Quote updates from the host refresh the header, and report taps either go to the host as a link
 * or are downloaded through DownloadHelper.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.ResearchDO;
import com.bralador.mobile.api.model.ResearchDO.RatingDO;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.RatingsEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.DownloadHelper;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.security.OverviewFragment.onSubscribeQuote;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.RatingTitlesView;
import com.bralador.mobile3.views.SecurityQuoteDetailView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class RatingsFragment extends BaseListContentFragment implements QuoteSubscriber.QuoteListener, MessageDialogFragment.OnMessageDialogClick, DownloadHelper.Callback {

	public static final String TAG = RatingsFragment.class.getSimpleName();
	
	/**
	 * Keyed by the rating source key from the ratings map; a key missing here means the adapter
	 * filter drops that rating.
	 */
	public static final HashMap<String, RatingsProvider> PROVIDERS = new HashMap<String, RatingsProvider>();
	
	/**
	 * Ordered from five stars down to one, so index 0 is the best rating.
	 */
	public static final String[] RATING_STARS = new String[] { "\u2605\u2605\u2605\u2605\u2605",
		"\u2605\u2605\u2605\u2605", "\u2605\u2605\u2605", "\u2605\u2605", "\u2605" };
	
	static {
		// The base provider finds the index by exact text match, e.g. "Hold" among Accumulate,
		// Hold, Reduce gives 1.
		PROVIDERS.put("ResearchTeam", new RatingsProvider("Research Team", "Accumulate", "Hold", "Reduce"));
		PROVIDERS.put("CreditSuisse", new RatingsProvider("Credit Suisse", "Outperform", "Neutral", "Underperform") {
			@Override
			public int getRatingIndex(RatingDO rating, String symbolType) {
				return super.getRatingIndex(rating, symbolType);
			}			
		});
		// This provider has no fixed titles: it chooses a text scale or the star scale per rating.
		PROVIDERS.put("StandardPoors", new RatingsProvider("CFRA") {
			private final String[] mTitlesETF = new String[] { "Overweight", "Marketweight", "Underweight" }; 
			private final String[] mTitlesOther = RATING_STARS; 
			
			@Override
			public String[] getRatingTitles(RatingDO rating, String symbolType) {
				// Only an ETF whose rating is one of the three text titles uses the text scale;
				// any other symbol type or rating text falls back to stars.
				if ("ETF".equals(symbolType) && matchesTextRating(rating)) {
					return mTitlesETF;
				}
				else {
					return mTitlesOther;
				}
			}
			@Override
			public int getRatingIndex(RatingDO rating, String symbolType) {
				if ("ETF".equals(symbolType) && matchesTextRating(rating)) {
					return super.getRatingIndex(rating, symbolType);
				}
				else { 
					// A numeric rating from 1 to 5 maps to a star index, e.g. "4" gives 5 - 4 = 1,
					// the four-star entry; out-of-range values give -1.
					if (rating.rating != null && rating.rating.length() > 0) {
						int ratingValue = Utils.parseInt(rating.rating);
						if (ratingValue > 0 && ratingValue < 6) {
							return 5 - Utils.parseInt(rating.rating);
						}						
					}
					return -1;
				}
			}
			
			private boolean matchesTextRating(RatingDO rating) {
				if (rating.rating != null) {
					// The match is exact and case-sensitive against the ETF titles.
					return Arrays.asList(mTitlesETF).indexOf(rating.rating) >= 0;
				}
				return false;
			}
			
		}); 
		// Always uses the star scale, with the same 1 to 5 numeric mapping as the numeric branch
		// above.
		PROVIDERS.put("MorningstarOverall", new RatingsProvider("Morningstar", RATING_STARS) {
			@Override
			public int getRatingIndex(RatingDO rating,
					String symbolType) {
				if (rating.rating != null && rating.rating.length() > 0) {
					int ratingValue = Utils.parseInt(rating.rating);
					if (ratingValue > 0 && ratingValue < 6) {
						return 5 - Utils.parseInt(rating.rating);
					}						
				}
				return -1;
			}
		});
		PROVIDERS.put("Ford", new RatingsProvider("Ford Equity Research", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"));
		PROVIDERS.put("Jaywalk", new RatingsProvider("Jaywalk Consensus", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"));
		PROVIDERS.put("MarketEdgeDaily", new RatingsProvider("Market Edge", "Long", "Neutral", "Avoid"));
		PROVIDERS.put("TheStreet", new RatingsProvider("TheStreet", "Buy", "Hold", "Sell"));
	}
	
	public interface OnRatingsHtmlLink {
		public void onHtmlLinkClicked(String link);
	}
	
	private RatingsAdapter mAdapter;
	
	/**
	 * Both listeners are set only in onAttach when the activity implements them, so they stay null
	 * otherwise and each use is guarded.
	 */
	private onSubscribeQuote mListener;
	private OnRatingsHtmlLink mHtmlListener;
	
	private SecurityQuoteDetailView mQuoteView;
	private DownloadHelper mDownloadHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and released in onDestroy, so it lives for the whole fragment lifetime,
		// across view recreation.
		mDownloadHelper = new DownloadHelper(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) super.onCreateViewWrapped(R.layout.fragment_security_ratings, inflater, container, savedInstanceState);
		
		mQuoteView = (SecurityQuoteDetailView) root.findViewById(R.id.detail_header);
		// Requires arguments with an "extraSymbol" entry; loadData reads the same key.
		mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
		
		mAdapter = new RatingsAdapter(getActivity());
		setListAdapter(mAdapter);
		
		setLoadingText(getBaseActivity().getString(R.string.ratings_loading));
		
		getListView().setId(R.id.ratings_list);

		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Registered in onResume and removed in onPause, so quote updates only arrive while the
		// fragment is resumed.
		if (mListener != null) {
			mListener.addQuoteListener(this);
		}
		
		// Load data.
		loadData();
	}
	
	public void loadData() {		
		// When logged in the data arrives later as a RatingsEvent; until then the LOADING state
		// hides the list and clears old rows.
		if (Base.getAccountManager().isLoggedIn()) {
			setContentShown(false);
			Base.getResearchManager().loadRatings(getArguments().getString("extraSymbol"));
			setState(UIState.LOADING);
		}
		else {
			setState(UIState.LOGGED_OUT);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (mListener != null) {
			mListener.removeQuoteListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDownloadHelper.release();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof onSubscribeQuote) {
			mListener = (onSubscribeQuote) activity;
		}
		
		if (activity instanceof OnRatingsHtmlLink) {
			mHtmlListener = (OnRatingsHtmlLink) activity;
		}
	}
	
	/*
	 * Events 
	 */
	@Subscribe 
	public void onRatings(RatingsEvent event) {
		// A null payload clears the list; setState must come after setData because NORMAL is the
		// one state that keeps adapter rows.
		mAdapter.setData(event.data);
		// Set the state to normal because we loaded something.
		setState(UIState.NORMAL);
	}
	
	@Override
	@Subscribe 
	public void onLogin(LoginEvent event) {
		// A failed login leaves the current state unchanged.
		if (event.isError()) return;

		loadData();
	}
	
	@Override	
	@Subscribe 
	public void onLogout(LogoutEvent event) {
		setState(UIState.LOGGED_OUT);
	}
	
	@Override
	public void askToDownloadPDFViewer() {
		// The dialog cannot be cancelled, so the user's answer always reaches onClick through the
		// target fragment.
		final MessageDialogFragment mgs = MessageDialogFragment.newConfirmation(getActivity().getString(R.string.pdf_viewer_unavailable_title), 
				getActivity().getString(R.string.pdf_viewer_unavailable), R.string.dialog_no, R.string.dialog_yes);
		mgs.setCanceledOnTouchOutside(false);
		mgs.setCancelable(false);
		mgs.setTargetFragment(this, 0);
		mgs.show(getFragmentManager(), "tagDownloadPDFViewer");	
	}
	
	@Override
	public void onClick(MessageDialogFragment dialog, int button) {
		// Only this dialog's tag triggers work; any other dialog routed here is just dismissed.
		if (dialog.getTag().equals("tagDownloadPDFViewer")) {
			if(button == 0) {
				mDownloadHelper.getViewer(Utils.getUpgradeURL(getActivity(), "com.adobe.reader"));
			}
		}
		dialog.dismiss();
	}
	
	/**
	 * LOGGED_OUT shows the logged-out text, clears rows and shows content; LOADING shows the empty
	 * text, clears rows and hides content; NORMAL keeps rows and shows content.
	 */
	private void setState(UIState state) {
		// Set the content text
		setEmptyText(getString(state == UIState.LOGGED_OUT ? R.string.ratings_logged_out : R.string.ratings_empty));
		// Clear the data unless in the normal state
		if (state != UIState.NORMAL) mAdapter.clearData();
		// Show the list if we're not loading.
		setContentShown(state != UIState.LOADING);
	}
	
	/*
	 * Quote updates.
	 */
	@Override
	public void onQuote(Quote current, Quote previous) {
		if(mQuoteView != null) {
			mQuoteView.onQuoteUpdate(current);
		}
	}

	@Override
	public void onQuoteNotFound(String symbol) {
		// Hides the content area when the quote lookup for the symbol fails.
		setContentShown(false);
	}

	/**
	 * Holds a display name and a title scale; subclasses may pick the scale per rating and symbol
	 * type, and the base index lookup always searches whatever getRatingTitles returns.
	 */
	private static class RatingsProvider {
		private String[] mTitles;
		private String mName;
		
		public RatingsProvider(String name, String... titles) {
			mName = name;
			mTitles = titles;
		}
		
		public String getName() {
			return mName;
		}
		
		public int getRatingIndex(RatingDO rating, String symbolType) {
			// Returns -1 when the rating text is not among the titles.
			return Arrays.asList(getRatingTitles(rating, symbolType)).indexOf(rating.rating);
		}
		
		public String[] getRatingTitles(RatingDO rating, String symbolType) {
			return mTitles;
		}
	}
	
	/*
	 * An adapter that manages the list of ratings.
	 */
	private class RatingsAdapter extends BaseAdapter implements OnClickListener {
		private LayoutInflater mInflater;
		/**
		 * The adapter's own list, refilled in setData and emptied by clearData, so rows never
		 * point into the event's map.
		 */
		private List<RatingDO> mRatings = Lists.newArrayList();
		private String mSymbolType;
		
		private final int[] mViewHolderFactory = new int[] { R.id.rating_name, R.id.rating_pdf_button, R.id.rating_titles, R.id.rating_previous };
		
		/**
		 * Keeps a rating only when it has a value, its source key is in PROVIDERS and the user is
		 * entitled to that source's reports.
		 */
		private Predicate<Entry<String, RatingDO>> mSetRatingFilter = new Predicate<Entry<String, RatingDO>>() {
			@Override
			public boolean apply(Entry<String, RatingDO> entry) {
				return entry.getValue().rating != null && 
					   PROVIDERS.containsKey(entry.getKey()) && 
					   Base.getEntitlementsManager().hasReports(entry.getKey());
			}
		};
		
		public RatingsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(ResearchDO data) {
			if (data != null) {
				mSymbolType = data.symbolType;
				mRatings.clear();
				// addAll copies the filtered values now, in the map's iteration order, which
				// becomes the row order.
				mRatings.addAll(Maps.filterEntries(data.ratings, mSetRatingFilter).values());			
				notifyDataSetChanged();
			}
			else {
				clearData();
			}				
		}
		
		public void clearData() {
			mRatings.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_rating_row, parent, false);
			}
			
			final RatingDO rating = getItem(position);
			// The lookup uses the rating's name field, not the map key the filter checked, so it
			// finds a provider only when the two agree.
			RatingsProvider provider = PROVIDERS.get(rating.name);
			
			if (rating.scale != null && rating.scale.length > 0) {
				// A scale sent with the rating replaces the provider for this row only and keeps
				// only the display name. This row then uses this scale and the base index lookup.
				provider = new RatingsProvider(provider.getName(), rating.scale);
			}

			final ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
			
			// name
			String name = (provider.getName() == null) ? "" : provider.getName();
			String date = (rating.ratingDate != null) ? rating.ratingDate : "";
			final CharSequence title = Utils.simpleFormatWithTextApperances(getActivity(), 
					"%1 %2", new String[]{name, date}, 
					new int[]{R.style.CaptionText_Primary, R.style.CaptionText_Secondary});
			holder.setTextViewText(R.id.rating_name, title);
			
			// render the ratings
			final RatingTitlesView titleView = (RatingTitlesView) holder.getView(R.id.rating_titles);
			titleView.setTitles(provider.getRatingTitles(rating, mSymbolType), provider.getRatingIndex(rating, mSymbolType));
			
			// Placeholder text for the previous rating.
			final String[] testrow = new String[] { "Upgraded", " from Reduce 8 days ago" };
			holder.setTextViewText(R.id.rating_previous, Utils.simpleFormatWithTextApperances(getActivity(), "%1 %2", testrow,
					new int[] { R.style.CaptionBoldText_Secondary, R.style.CaptionText_Secondary }));
			
			// Report link badge
			boolean canShow = false;
			final TextView pdfButton = (TextView) holder.getView(R.id.rating_pdf_button);
			pdfButton.setClickable(false);
			// A web report takes precedence over a PDF; with neither URL the badge is hidden and
			// the row is not clickable.
			if (rating.shouldDisplayAsWebPage && !Strings.isNullOrEmpty(rating.reportUrl)) {
				pdfButton.setText(R.string.badge_html);
				canShow = true;
			}
			else if (!Strings.isNullOrEmpty(rating.pdfUrl)) {
				pdfButton.setText(R.string.badge_pdf);
				canShow = true;
			}
			// Using set tag we avoid allocating memory for a click listener for each item.
			if(canShow) {
				// Recycled rows carry a previous row's tag and listener, so both are reset on
				// every bind; the tag holds the position that onClick reads back.
				convertView.setTag(position);
				InstrumentationCallbacks.setOnClickListenerCalled(convertView, this);
			} else {
				convertView.setTag(null);
				convertView.setOnClickListener(null);
			}
			
			holder.setViewVisible(R.id.rating_pdf_button, canShow);		
			
			return convertView;
		}
	
		@Override
		public void onClick(View view) {
			// The tag is always an Integer here because the listener is only set together with a
			// position tag in getView.
			final RatingDO rating = getItem((Integer) view.getTag());
			// Download the PDF only with mounted external storage on API level 14 or later; otherwise open it as a link.
			Boolean isSDPresent = Environment.getExternalStorageState().equals(
															Environment.MEDIA_MOUNTED);
			 
			if (rating == null){
				return;
			}else if((rating.shouldDisplayAsWebPage) || !isSDPresent || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
				// If the activity gave no link listener the tap does nothing.
				if (mHtmlListener != null) mHtmlListener.onHtmlLinkClicked(rating.getPdfUrl());
			}else{
				// The helper may call askToDownloadPDFViewer, which opens the confirmation dialog
				// handled in onClick above.
				mDownloadHelper.startDownload(Uri.parse(rating.getPdfUrl()));
			}
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so list item selection never happens and taps reach only
			// the row's own click listener.
			return false;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public int getCount() {
			return mRatings.size();
		}
		
		@Override
		public RatingDO getItem(int position) {
			return mRatings.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Ids come from the rating name's hash, matching hasStableIds returning true.
			return mRatings.get(position).name.hashCode();
		}
	}
}
