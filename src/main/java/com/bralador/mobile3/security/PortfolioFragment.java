/*
 * Shows a security's portfolio as a list, with a quote header view above a "Top 10 Holdings"
 * section and a "Sector Breakdown" section. The hosting activity, if it implements the subscribe
 * interface, feeds quotes to onQuote between onResume and onPause. The first quote that has a
 * lookup fills the inner adapter once, through updateQuoteData, and shows the list. Every quote,
 * including later ones, also goes to the header view. The adapter flattens the portfolio into one
 * list of typed rows, and getView picks a layout and a set of view ids from each row's type.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.SecurityQuoteDetailView;

import java.util.ArrayList;
import java.util.Date;

public class PortfolioFragment extends BaseSecurityFragment implements QuoteSubscriber.QuoteListener {
	public static final String TAG = PortfolioFragment.class.getSimpleName();
	private SecurityQuoteDetailView mQuoteView;
	private OverviewFragment.onSubscribeQuote mListener;
	private HoldingsAdapter mHoldingsAdapter;
	/**
	 * Set by the first quote that fills the list; after that onQuote leaves the rows alone, so
	 * later quotes never rebuild holdings or sectors for this instance.
	 */
	private boolean gotMOD;
	/**
	 * View ids handed to ViewHolder.resolveViewHolder for header rows; rowHolderFactory serves
	 * holding and sector rows, which share one layout.
	 */
	private final int[] headerHolderFactory = new int[] { R.id.title, R.id.header1, R.id.header2, R.id.header3 };
	private final int[] rowHolderFactory = new int[] { R.id.text1, R.id.text2, R.id.text3 };


	public PortfolioFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created here, so any quote that arrives earlier fails the null check in
		// onQuote and does not fill the list.
		mHoldingsAdapter = new HoldingsAdapter(getActivity());
		setListAdapter(mHoldingsAdapter);
		getListView().setId(R.id.quote_portfolio_list);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setEmptyText(getBaseActivity().getString(R.string.portfolio_empty));
		setLoadingText(getBaseActivity().getString(R.string.portfolio_loading));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup)super.onCreateViewWrapped(R.layout.fragment_security_portfolio, inflater, container, savedInstanceState);
		mQuoteView = (SecurityQuoteDetailView) v.findViewById(R.id.detail_header);
		// Requires the fragment to be created with an arguments bundle; the symbol comes from its
		// "extraSymbol" entry.
		mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
		return(v);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Only an activity that implements the interface becomes the quote source; otherwise
		// mListener stays null, onResume and onPause do nothing, and no quotes arrive.
		if(activity instanceof OverviewFragment.onSubscribeQuote){
			mListener = (OverviewFragment.onSubscribeQuote)activity;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (null != mListener) {
			// Paired with the removal in onPause, so quotes are delivered only while the fragment
			// is resumed.
			mListener.addQuoteListener(this);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (null != mListener) {
			mListener.removeQuoteListener(this);
		}
	}


	@Override
	public void onQuote(Quote quote, Quote prev_quote) {
		// All four conditions must hold; a null quote, or one without a lookup, leaves the rows
		// unfilled and the content hidden until a qualifying quote arrives.
		if( null != mHoldingsAdapter &&
				null != quote &&
				!gotMOD &&
				quote.hasMarkitLookup()) {
			gotMOD = true;
			mHoldingsAdapter.updateQuoteData(quote);
			setContentShown(true);
		}

		// The header view receives every quote, including null ones, whatever the state of gotMOD.
		if(null != mQuoteView) {
			mQuoteView.onQuoteUpdate(quote);
		}
	}

	public class HoldingsAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * Rows in display order: the holding header, each holding, the sector header, then each
		 * sector. With 10 holdings and 5 sectors, getCount returns 17.
		 */
		private ArrayList<HoldingsOrSectors> mHoldingsAndSectors = new ArrayList<HoldingsOrSectors>();
		private LayoutInflater mInflater;


		public HoldingsAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}


		public class HoldingsOrSectors {
			public static final int TYPE_HOLDING_HEADER = 0;
			public static final int TYPE_HOLDING = 1;
			public static final int TYPE_SECTOR_HEADER = 2;
			public static final int TYPE_SECTOR = 3;
			public static final int MAX_TYPES = 4;

			public int mType;
			public Quote.Holding mHolding;
			public Quote.Sector mSector;
			public Date mDate;


			public HoldingsOrSectors(Quote.Holding holding){
				mType = TYPE_HOLDING;
				mHolding = holding;

			}

			public HoldingsOrSectors(Quote.Sector sector){
				mType = TYPE_SECTOR;
				mSector = sector;

			}

			/**
			 * Used for the two header types; mDate is null when no update date is known, and then
			 * getView leaves out the "As of" text.
			 */
			public HoldingsOrSectors(int inMode, Date inDate){
				mType = inMode;
				mDate = inDate;
			}

		}

		@Override
		public int getCount() {
			return mHoldingsAndSectors.size();
		}



		@Override
		public HoldingsOrSectors getItem(int position) {
			return mHoldingsAndSectors.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed every mType value (0 to 3) so the list can recycle views separately for
			// each type.
			return HoldingsOrSectors.MAX_TYPES;
		}


		@Override
		public int getItemViewType(int position) {

			return mHoldingsAndSectors.get(position).mType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			SpannableString display_date;

			final int type = getItemViewType(position);

			// The list recycles views by type, so a non-null convertView already has the layout
			// for this type and only new views are inflated.
			if (convertView == null) {
				switch(type){
				case HoldingsOrSectors.TYPE_HOLDING:
					v = mInflater.inflate(R.layout.item_security_portfolio, parent, false);
					break;
				case HoldingsOrSectors.TYPE_HOLDING_HEADER:
					v = mInflater.inflate(R.layout.item_security_portfolio_header, parent, false);
					break;
				case HoldingsOrSectors.TYPE_SECTOR:
					v = mInflater.inflate(R.layout.item_security_portfolio, parent, false);
					break;
				case HoldingsOrSectors.TYPE_SECTOR_HEADER:
					v = mInflater.inflate(R.layout.item_security_portfolio_header, parent, false);
					break;
				}
			}

			switch(type){

			case HoldingsOrSectors.TYPE_HOLDING:
				holder = ViewHolder.resolveViewHolder(v, rowHolderFactory);
				Quote.Holding h = getItem(position).mHolding;

				holder.setTextViewText(R.id.text1, h.getName());
				{
					// A negative rate gets the negative style and anything else the positive one;
					// for example, -0.05 is styled negative.
					double r = h.getYTDReturnRate();
					SpannableString text = Utils.simpleFormatWithTextApperances(
							mContext,
							"%1",
							new String[]{
									Utils.formatPercentage(r)
							},
							new int[]{
									h.getYTDReturnRate() < 0 ? R.style.Body1SubHeadText_Negative : R.style.Body1SubHeadText_Positive
							});
					holder.getTextView(R.id.text2).setText(text);
					// The flag passed here depends only on whether r is exactly -32768.0.
					holder.setViewInvisible(R.id.text2,  r != -32768.0);

				}

				holder.setTextViewText(R.id.text3, Utils.formatPercentage(h.getPercentage()));

				break;

			case HoldingsOrSectors.TYPE_SECTOR:
				holder = ViewHolder.resolveViewHolder(v, rowHolderFactory);
				Quote.Sector s = getItem(position).mSector;

				holder.setTextViewText(R.id.text1, s.getName());

				// Sector rows reuse the holding layout but have no middle column, so text2 is
				// hidden.
				holder.getTextView(R.id.text2).setVisibility(View.INVISIBLE);
				holder.setTextViewText(R.id.text3, Utils.formatCurrencyPercentage(s.getPercentage()));
				break;

			case HoldingsOrSectors.TYPE_HOLDING_HEADER:

				holder = ViewHolder.resolveViewHolder(v, headerHolderFactory);
				final Date d = getItem(position).mDate;

				// Joins the section title and the optional "As of" date, each with its own text
				// appearance.
				display_date = Utils.simpleFormatWithTextApperances(
						mContext,
						"%1 %2",
						new String[]{
								"Top 10 Holdings",
								d != null ? " As of " + Utils.formatLongDate(d) : ""
						},
						new int[]{
								R.style.Body1SubHeadText_Primary,
								R.style.Body1SubHeadText_Secondary
						});

				holder.getTextView(R.id.title).setText(display_date);

				break;

			case HoldingsOrSectors.TYPE_SECTOR_HEADER:

				holder = ViewHolder.resolveViewHolder(v, headerHolderFactory);
				final Date dd = getItem(position).mDate;

				display_date = Utils.simpleFormatWithTextApperances(
						mContext,
						"%1 %2",
						new String[]{
								"Sector Breakdown",
								dd != null ? " As of " + Utils.formatLongDate(dd) : ""
						},
						new int[]{
								R.style.Body1SubHeadText_Primary,
								R.style.Body1SubHeadText_Secondary
						});

				holder.getTextView(R.id.title).setText(display_date);

				// Only the sector header sets header1 to header3; the holding header case leaves
				// them as the layout has them.
				holder.setTextViewText(R.id.header1, "SECTOR");
				holder.getTextView(R.id.header2).setVisibility(View.INVISIBLE);
				holder.setTextViewText(R.id.header3, "% ASSETS");
				break;
			}

			return v;
		}


		public void updateQuoteData(Quote quote){

			if(quote == null) return;

			// The cast follows getQuoteType: a fund reads its portfolio from MutualFund, and every
			// other quote is cast to Stock.
			Quote.Portfolio p = quote.getQuoteType() == Quote.TYPE_FUND ?
					((Quote.MutualFund)quote).getPortfolio() :
						((Quote.Stock)quote).getPortfolio();

					if(null != p) {
						// A zero date counts as missing, and each missing date takes the other's
						// value. For example, holdings 0 and sectors S give both headers S; when
						// both are 0, both headers get a null date.
						long sectors_date = p.getLastSectorsUpdate();
						long holdings_date = p.getLastHoldingsUpdate();
						// missing holdings date: fall back to the sectors date
						if (holdings_date == 0) holdings_date = sectors_date;
						// missing sectors date: fall back to the holdings date
						if (sectors_date == 0) sectors_date = holdings_date;
						// Clearing first means a repeated call rebuilds the rows instead of adding
						// duplicates; a null portfolio keeps the old rows and sends no
						// notification.
						mHoldingsAndSectors.clear();

						mHoldingsAndSectors.add(new HoldingsOrSectors(HoldingsOrSectors.TYPE_HOLDING_HEADER, holdings_date == 0 ? null : new Date(holdings_date)));
						for(Quote.Holding h : p.getHoldings()){
							mHoldingsAndSectors.add(new HoldingsOrSectors(h));
						}
						mHoldingsAndSectors.add(new HoldingsOrSectors(HoldingsOrSectors.TYPE_SECTOR_HEADER, sectors_date == 0 ? null : new Date(sectors_date)));
						for(Quote.Sector s : p.getSectors()){
							mHoldingsAndSectors.add(new HoldingsOrSectors(s));
						}
						// Makes the list read getCount and getView again for the rebuilt rows.
						notifyDataSetChanged();
					}
		}

	}

}
