/*
 * Shows watchlists in a spinner, with an extra last item holding a progress indicator while
 * loading is flagged. Position decides the kind: indices below the data size are watchlists, and
 * the one after is the loading item, which has no data, an id of 0 and cannot be selected. Both
 * the closed and dropdown views come from one layout whose parts are shown or hidden per item.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.collect.Lists;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;

import java.util.List;

public class WatchListAdapter extends BaseAdapter {
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_LOADING = 1;
	
	/**
	 * Ids of the row layout's child views that ViewHolder.resolveViewHolder looks up.
	 */
	private final int[] mViewHolderFactory = new int[] {
		R.id.watchlist_name,
		R.id.watchlist_location,
		R.id.loading_progress
	};
	
	private final LayoutInflater mInflater;
	private boolean mLoading = true;
	private List<Watchlist> mData = Lists.newArrayList();	

	public WatchListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setWatchlists(List<Watchlist> data, boolean isLoading) {
		// The list is kept by reference, not copied, so the caller's later changes to it are what
		// the adapter reads.
		mData = data;
		mLoading = isLoading;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = getDropDownView(position, convertView, parent);
		
		// The closed spinner shows only a watchlist's name; the loading item keeps its progress
		// indicator.
		if (position < mData.size()) {
			ViewHolder holder = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
			holder.setViewVisibility(R.id.watchlist_location, View.GONE);
		}
		
		return row;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		int itemType = getLocalItemViewType(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_watchlist_spinner, parent, false);
		}
		ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
		
		// Each branch sets all three parts because a recycled view may last have shown the other
		// kind of item.
		if (itemType == TYPE_NORMAL) {
			Watchlist watchList = getItem(position);
			if (watchList != null) {
				holder.setTextViewText(R.id.watchlist_name, watchList.getName());
				holder.setTextViewText(R.id.watchlist_location, watchList.getLocation());
				holder.setViewVisibility(R.id.watchlist_name, View.VISIBLE);
				holder.setViewVisibility(R.id.watchlist_location, View.VISIBLE);
				holder.setViewVisibility(R.id.loading_progress, View.GONE);
			}
		} else {
			holder.setViewVisibility(R.id.watchlist_name, View.GONE);
			holder.setViewVisibility(R.id.watchlist_location, View.GONE);
			holder.setViewVisibility(R.id.loading_progress, View.VISIBLE);
		}

		return convertView;
	}
	
	@Override
	public int getCount() {
		// Three watchlists while loading give a count of 4, with position 3 as the loading item.
		int count = mData.size();
		if (mLoading) count++;
		return count;
	}

	@Override
	public Watchlist getItem(int position) {
		return getLocalItemViewType(position) == TYPE_NORMAL
				? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return getLocalItemViewType(position) == TYPE_NORMAL
				? mData.get(position).hashCode()
				: 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !mLoading;
	}

	@Override
	public boolean isEnabled(int position) {
		return getLocalItemViewType(position) == TYPE_NORMAL;
	}

	public int getLocalItemViewType(int position) {
		return position < mData.size()
				? TYPE_NORMAL
				: TYPE_LOADING;
	}
}
