/*
 * Caches child views of one parent, each looked up once by id when the holder is built, and offers
 * typed getters and null-tolerant setters over that cache. resolveViewHolder stores the holder as
 * a tag on the parent so that a recycled view reuses its lookups. Numbered states map to id arrays
 * that setState shows, hides or makes invisible together. Every accessor goes through getView,
 * which throws for any id not passed at construction.
 */
package com.bralador.mobile.tdacommon;

import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Maps;
import com.bralador.mobile.tdacommon.table.TableView;

import java.util.Map;

/**
 * ViewHolder is meant to serve as a util for inflating layouts. This takes all the "findViewById" out of
 * views and lets you store and access them however you need to
 */

public class ViewHolder {

	private View mParentView;

	/**
	 * Keyed by view id; a value is null when the id was requested but not found under the parent.
	 */
	private SparseArray<View> mViews;
	/**
	 * Maps a caller-chosen state number to the id arrays that setState applies.
	 */
	private Map<Integer, ViewStateLists> mStateMap = Maps.newHashMap();

	public static ViewHolder resolveViewHolder(View convertView, int... itemIds) {
		return resolveViewHolderWithTag(convertView, R.id.TAG_VIEW_HOLDER, itemIds);
	}

	/**
	 * The item ids matter only when a new holder is created; a holder already stored on the tag
	 * keeps the ids it was built with.
	 */
	public static ViewHolder resolveViewHolderWithTag(View convertView, int tagId, int... itemIds) {
		if (convertView == null) {
			throw new NullPointerException("Cannot get ViewHolder from null convertView");
		}

		ViewHolder viewHolder = null;
		try {
			viewHolder = (ViewHolder) convertView.getTag(tagId);
		} catch (ClassCastException e) {
			Log.e("ERROR","Error resolving view holder.", e );
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder(convertView, itemIds);
			convertView.setTag(tagId, viewHolder);
		}

		return viewHolder;
	}

	public ViewHolder(View parentView, int... itemIds) {
		mParentView = parentView;
		mViews = new SparseArray<View>(itemIds.length);

		// The parent must be a ViewGroup; a duplicate id just overwrites the same key.
		ViewGroup group = (ViewGroup) parentView;
		for (int id : itemIds) {
			mViews.put(id, group.findViewById(id));
		}
	}

	public View getParentView() {
		return mParentView;
	}

	/**
	 * Lists are applied in the order visible, hidden, invisible, so an id in several lists ends
	 * with the last one applied; an unconfigured state does nothing.
	 */
	public void setState(int state) {
		ViewStateLists lists = mStateMap.get(state);
		if (lists != null) {
			if (lists.visible != null) {
				setViewVisible(true, lists.visible);
			}
			if (lists.hidden != null) {
				setViewVisible(false, lists.hidden);
			}
			if (lists.invisible != null) {
				// Passing false to setViewInvisible sets these views to INVISIBLE.
				setViewInvisible(false, lists.invisible);
			}
		}
	}

	/**
	 * Each call replaces that state's earlier array of this kind rather than adding to it.
	 */
	public void setStateVisibleIds(int state, int... visible) {
		ViewStateLists lists = getViewStateLists(state);
		lists.visible = visible;
	}

	public void setStateHiddenIds(int state, int... hidden) {
		ViewStateLists lists = getViewStateLists(state);
		lists.hidden = hidden;
	}

	public void setStateInvisibleIds(int state, int... invisible) {
		ViewStateLists lists = getViewStateLists(state);
		lists.invisible = invisible;
	}

	private ViewStateLists getViewStateLists(int state) {
		ViewStateLists lists = mStateMap.get(state);
		if (lists == null) {
			lists = new ViewStateLists();
			mStateMap.put(state, lists);
		}
		return lists;
	}

	/**
	 * Returns whether or not the viewholder contains the resource id passed.
	 * 
	 * @param viewId
	 * @return boolean
	 */
	public boolean contains(int viewId) {
		// False both for ids never registered and for ids whose lookup found nothing, and it
		// avoids the exception getView would throw.
		return mViews.indexOfKey(viewId) >= 0 && getView(viewId) != null;
	}

	@SuppressWarnings("unchecked")
	public <E extends View> E getView(int viewId) {
		// Only registration is checked, so a registered id may still yield null; the cast is
		// unchecked, so a wrong type fails where the caller assigns the result.
		int index = mViews.indexOfKey(viewId);
		if (index >= 0) {
			return (E) mViews.valueAt(index);
		} else {
			throw new NullPointerException("The requested View Id is not in the ViewHolder. Did you add it?");
		}
	}

	@SuppressWarnings("unchecked")
	public <E extends ViewGroup> E getViewGroup(int viewId) {
		return (E) getView(viewId);
	}

	public LinearLayout getLinearLayout(int viewId) {
		return (LinearLayout) getView(viewId);
	}

	public EditText getEditText(int viewId) {
		return (EditText) getView(viewId);
	}

	public TextView getTextView(int viewId) {
		return (TextView) getView(viewId);
	}

	public CheckBox getCheckBoxView(int viewId) {
		return (CheckBox) getView(viewId);
	}

	public SwitchCompat getSwitchCompatView(int viewId) {
		return (SwitchCompat) getView(viewId);
	}

	public ListView getListView(int viewId) {
		return (ListView) getView(viewId);
	}

	public TableView getTableView(int viewId) {
		return (TableView) getView(viewId);
	}

	public ExpandableListView getExpandableListView(int viewId) {
		return (ExpandableListView) getView(viewId);
	}

	public Spinner getSpinner(int viewId) {
		return (Spinner) getView(viewId);
	}

	/**
	 * Unregistered ids throw from getView; registered ids whose view was not found are skipped.
	 */
	public void setOnClickListener(View.OnClickListener listener, int... viewIds) {
		for (int viewId : viewIds) {
			View view = getView(viewId);
			if (view != null) {
				InstrumentationCallbacks.setOnClickListenerCalled(view,listener);
			}
		}
	}

	public Button getButton(int viewId) {
		return (Button) getView(viewId);
	}

	public ProgressBar getProgressBar(int viewId) {
		return (ProgressBar) getView(viewId);
	}

	public ImageView getImageView(int viewId) {
		return (ImageView) getView(viewId);
	}

	public ImageButton getImageButton(int viewId) {
		return (ImageButton) getView(viewId);
	}

	public RecyclerView getRecyclerView(int viewId) { return (RecyclerView) getView(viewId);}

	public String getTextViewText(int id) {
		// The empty string is the result when the view is not a TextView or has no text.
		String text = "";
		return getTextViewText(id, text);
	}

	public String getTextViewText(int id, String defaultValue) {
		String text = defaultValue;
		View view = getView(id);
		// A view that is not a TextView, including a null lookup result, yields the default value.
		if (view instanceof TextView) {
			TextView textView = getTextView(id);
			if (textView != null) {
				CharSequence charTxt = textView.getText();
				if (charTxt != null) {
					text = charTxt.toString();
				}
			}
		}
		return text;
	}

	public void setTextViewText(int id, int resId) {
		View view = getView(id);
		if (view instanceof TextView) {
			TextView textView = getTextView(id);
			if (textView != null) {
				textView.setText(resId);
			}
		}
	}

	public void setTextViewTextIfVisible(int id, int resId, boolean visible) {
		View view = getView(id);
		// The text is shown only when visible is true and the view is a TextView; every other case
		// hides the view with GONE.
		if (visible && view instanceof TextView) {
			TextView textView = getTextView(id);
			if (textView != null) {
				textView.setText(resId);
				textView.setVisibility(View.VISIBLE);
			}
		} else if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void setTextViewText(int id, CharSequence text) {
		View view = getView(id);
		if (view instanceof TextView) {
			TextView textView = getTextView(id);
			if (textView != null) {
				// The EDITABLE buffer type lets getText be cast to Editable so the cursor can move
				// to the end of the new text; any failure there is ignored and the text stays set.
				textView.setText(text, TextView.BufferType.EDITABLE);
				try {
					Editable etext = (Editable) textView.getText();
					Selection.setSelection(etext, textView.getText().length());
				} catch (Exception e) {
				}
			}
		}
	}

	public void setCheckBoxState(int viewId, boolean checked) {
		View view = getView(viewId);
		// Views that are not checkable are left alone; checkable ones are cast to CheckBox.
		if (view instanceof Checkable) {
			CheckBox checkbox = getCheckBoxView(viewId);
			if (checkbox != null) {
				checkbox.setChecked(checked);
			}
		}
	}

	public void setSwitchCompatState(int viewId, boolean checked) {
		View view = getView(viewId);
		if (view instanceof Checkable) {
			SwitchCompat checkbox = getSwitchCompatView(viewId);
			if (checkbox != null) {
				checkbox.setChecked(checked);
			}
		}
	}

	public void setTextViewTextColor(int viewId, int color) {
		// Unlike the text setters, this makes no type test, so a registered view that is not a
		// TextView throws on the cast.
		TextView textView = getTextView(viewId);
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public boolean isViewVisible(int viewId) {
		View view = getView(viewId);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public void setViewVisibility(int viewId, int visibility) {
		View view = getView(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public void setViewVisible(int viewId, boolean visible) {
		// Hiding uses GONE, so the view also gives up its layout space.
		setViewVisibility(viewId, (visible ? View.VISIBLE : View.GONE));
	}

	public void setViewVisible(boolean visible, int... viewIds) {
		for (int viewId : viewIds) {
			setViewVisible(viewId, visible);
		}
	}

	/**
	 * The sense is inverted: true makes the view VISIBLE, and false makes it INVISIBLE while it
	 * keeps its layout space.
	 */
	public void setViewInvisible(int viewId, boolean invisible) {
		setViewVisibility(viewId, (invisible ? View.VISIBLE : View.INVISIBLE));
	}

	public void setViewInvisible(boolean invisible, int... viewIds) {
		for (int viewId : viewIds) {
			setViewInvisible(viewId, invisible);
		}
	}

	public boolean isViewEnabled(int viewId) {
		View view = getView(viewId);
		return view != null && view.isEnabled();
	}

	public void setViewEnabled(boolean enabled, int... viewIds) {
		for (int viewId : viewIds) {
			setViewEnabled(viewId, enabled);
		}
	}

	public void setViewEnabled(int viewId, boolean enabled) {
		View view = getView(viewId);
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public void setViewBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	public void setTextViewTextStyle(int viewId, int style) {
		TextView view = getTextView(viewId);
		if (view != null) {
			view.setTextAppearance(view.getContext(), style);
		}
	}

	public NetworkImageView getNetworkImageView(int viewId) {
		return (NetworkImageView) getView(viewId);
	}

	public void setViewBackgroundResource(int viewId, int resId) {
		View view = getView(viewId);
		if (view != null) {
			view.setBackgroundResource(resId);
		}
	}


	/**
	 * Any of the three arrays may stay null, in which case setState skips it.
	 */
	private class ViewStateLists {
		public int[] visible;
		public int[] hidden;
		public int[] invisible;
	}
}
