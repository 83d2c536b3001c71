/*
 * Lays out every adapter item as a child of a LinearLayout. Setting an adapter or a listener, or a
 * data-set notification from the adapter, runs Observer.onChanged, which rebuilds all children.
 * The rebuild offers the old children back to the adapter for reuse and tags each new child with
 * its item type and position. Clicks and long clicks on those children are mapped back to a
 * position through the position tag and passed on to the item listeners.
 */
package com.bralador.mobile.tdacommon;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Partial implementation of an Adapter view to simply display a list of items.
 */
public class LinearListView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	private Adapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickListener;
	private AdapterView.OnItemLongClickListener mItemLongClickListener;
	/**
	 * The single observer registered with whichever adapter is current; calling its onChanged
	 * directly is how every rebuild is started.
	 */
	private DataSetObserver mObserver = new Observer(this);

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Unregisters from the old adapter before replacing it so the old one stops rebuilding this
	 * view, then rebuilds; a null adapter leaves the layout with no children.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}

		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
		// Handlers are attached to children only during a rebuild, so a listener change rebuilds
		// to apply it.
		notifyDataSetChanged();
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mItemLongClickListener = listener;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mObserver.onChanged();
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) {
			// The position tag is set on each child during the rebuild; the listener gets a null
			// AdapterView because this class is not one.
			final int position = (Integer) v.getTag(R.id.TAG_POSITION);
			final long id = mAdapter.getItemId(position);
			mItemClickListener.onItemClick(null, v, position, id);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (mItemLongClickListener != null) {
			final int position = (Integer) v.getTag(R.id.TAG_POSITION);
			final long id = mAdapter.getItemId(position);
			mItemLongClickListener.onItemLongClick(null, v, position, id);

			// Returning true consumes the long press; with no listener, false lets normal handling
			// continue.
			return true;
		}
		return false;
	}

	private class Observer extends DataSetObserver {
		private LinearListView mListView;

		public Observer(LinearListView listView) {
			mListView = listView;
		}

		@Override
		public void onChanged() {
			// Old children are captured in order before removal so they can be offered back to the
			// adapter as convert views, matched by index.
			List<View> goneViews = new ArrayList<View>(mListView
					.getChildCount());
			for (int i = 0; i < mListView.getChildCount(); ++i) {
				goneViews.add(mListView.getChildAt(i));
			}
			mListView.removeAllViews();

			if (mListView.mAdapter != null) {
				Iterator<View> it = goneViews.iterator();
				for (int i = 0; i < mListView.mAdapter.getCount(); ++i) {
					// Child i is offered for position i; once old children run out, for example
					// with 3 old children and 5 items, positions 3 and 4 get null and the adapter
					// must inflate new views.
					View convertView = it.hasNext() ? it.next() : null;

					final int itemType = mListView.mAdapter.getItemViewType(i);

					if (convertView != null) {
						Integer oldType = (Integer) convertView
								.getTag(R.id.TAG_ITEM_TYPE);
						// A convert view whose item-type tag is missing or different is discarded,
						// so the adapter never gets a view built for another type.
						if (oldType == null || oldType != itemType) {
							convertView = null;
						}
					}

					View newView = mListView.mAdapter.getView(i, convertView,
							mListView);

					// These tags are read by the type check above on later rebuilds and by onClick
					// and onLongClick.
					newView.setTag(R.id.TAG_ITEM_TYPE, Integer.valueOf(itemType));
					newView.setTag(R.id.TAG_POSITION, Integer.valueOf(i));

					boolean isEnabled = true;
					if (mListView.mAdapter instanceof ListAdapter) {
						ListAdapter listAdapter = (ListAdapter) mListView.mAdapter;
						isEnabled = listAdapter.isEnabled(i);
					}

					if (isEnabled) {
						if (mItemClickListener != null) {
							InstrumentationCallbacks.setOnClickListenerCalled(newView,mListView);
						}

						if (mItemLongClickListener != null) {
							newView.setOnLongClickListener(mListView);
						}
					} else {
						// Handlers are cleared for disabled items because a reused child may still
						// carry handlers from an earlier enabled position.
						newView.setOnClickListener(null);
						newView.setOnLongClickListener(null);
					}

					// Items in a vertical list stretch to the parent's width; items in a
					// horizontal list size to their content.
					int width = LayoutParams.MATCH_PARENT;
					if (getOrientation() == HORIZONTAL) {
						width = LayoutParams.WRAP_CONTENT;
					}

					mListView.addView(newView, width, LayoutParams.WRAP_CONTENT);
				}
			}

			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			mListView.removeAllViews();
			super.onInvalidated();
		}
	}

}
