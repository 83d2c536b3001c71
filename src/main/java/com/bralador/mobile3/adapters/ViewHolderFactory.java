/*
 * Caches child-view lookups for list rows. The factory holds a fixed set of view ids, and
 * resolveViewHolder builds a ViewHolder for a row on its first call. It stores that holder as the
 * row's tag and returns the same holder on later calls. The holder maps each id to the view found
 * under the row. Its typed getters and setters all go through getView, which throws for ids that
 * were not registered.
 */
package com.bralador.mobile3.adapters;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bralador.mobile3.widget.IcsSpinner;

public class ViewHolderFactory {
	
	/**
	 * Every holder built by this factory looks up exactly these ids.
	 */
	private int[] mViewIds;
	
	public ViewHolderFactory(int... viewIds) {
		mViewIds = viewIds;
	}
	
	public ViewHolder resolveViewHolder(View convertView) {
		if (convertView == null) {
			throw new NullPointerException("Cannot get ViewHolder from null convertView");
		}
		ViewHolder holder = null;
		try {
			// A row tag of another type, or a row that is not a ViewGroup, causes a
			// ClassCastException. It is logged, and the method returns null.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView, mViewIds);
				convertView.setTag(holder);
			}
		} catch (ClassCastException e) {
			Log.e("ERROR", "class cast exeption", e);
		}
		
		return holder;
	}
	
	public static class ViewHolder {
		private SparseArray<View> mViews;
		
		public ViewHolder(View convertView, int[] viewIds) {
			// Sized to the id count. A repeated id just stores the same lookup again.
			mViews = new SparseArray<View>(viewIds.length);
			ViewGroup viewGroup = (ViewGroup) convertView;
			
			// findViewById gives null for an id absent from the row. That null is stored, which is
			// why the setters below check for null.
			for(int i=0; i<viewIds.length; i++)
				mViews.put(viewIds[i], viewGroup.findViewById(viewIds[i]));
		}
		
		@SuppressWarnings("unchecked")
		public <E extends View> E getView(int viewId) {
			// A negative index means the id was never registered, which is distinct from a
			// registered id whose view is null.
			int index = mViews.indexOfKey(viewId);
			if (index < 0)
				throw new NullPointerException("The requested View Id is not in the ViewHolder. Did you add it?");
			
			// Unchecked: asking for the wrong view type fails with ClassCastException where the
			// caller uses the result.
			return (E) mViews.valueAt(index);
		}
		
		public <E extends ViewGroup> E getViewGroup(int viewId) {
			return getView(viewId);
		}
		
		public LinearLayout getLinearLayout(int viewId) {
			return getView(viewId);
		}
		
		public EditText getEditText(int viewId) {
			return getView(viewId);
		}
		
		public TextView getTextView(int viewId) {
			return getView(viewId);
		}
		
		public ListView getListView(int viewId) {
			return getView(viewId);
		}
		
		public IcsSpinner getIcsSpinner(int viewId) {
			return getView(viewId);
		}
		
		public Button getButton(int viewId) {
			return getView(viewId);
		}
		
		public ImageView getImageView(int viewId) {
			return getView(viewId);
		}
		
		public ImageButton getImageButton(int viewId) {
			return getView(viewId);
		}
		
		public NetworkImageView getNetworkImageView(int viewId) {
			return getView(viewId);
		}
		
		public void setTextViewText(int viewId, int textResId) {
			// Skips silently when the view is null or not a TextView.
			if (getView(viewId) instanceof TextView) {
				TextView view = getTextView(viewId);
				if(view != null)
					view.setText(textResId);
			}
		}
		
		public void setTextViewText(int viewId, CharSequence text) {
			if (getView(viewId) instanceof TextView) {
				TextView view = getTextView(viewId);
				if(view != null)
					view.setText(text);
			}
		}
		
		public void setTextViewTextColor(int viewId, int color) {
			// Unlike setTextViewText, there is no instanceof check, so a non-TextView id throws
			// here.
			TextView view = getTextView(viewId);
			if(view != null)
				view.setTextColor(color);
		}
		
		/**
		 * A convenience method which can be used to hide or show a view.
		 * 
		 * @param viewId
		 * @param visibility {@link View#GONE}, {@link View#VISIBLE}, {@link View#INVISIBLE}
		 */
		public void setViewVisibility(int viewId, int visibility) {
			View view = getView(viewId);
			if(view != null)
				view.setVisibility(visibility);
		}
		
		public boolean isViewVisible(int viewId) {
			View view = getView(viewId);
			// Null views, and any visibility other than VISIBLE, give false.
			if(view != null)
				if(view.getVisibility() == View.VISIBLE)
					return true;
			
			return false;
		}
		
		/**
		 * false maps to GONE, which also frees the view's layout space.
		 */
		public void setViewVisible(int viewId, boolean visibile) {
			View view = getView(viewId);
			if(view != null)
				view.setVisibility(visibile ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * false maps to INVISIBLE, which keeps the view's layout space.
		 */
		public void setViewInvisible(int viewId, boolean visibile) {
			View view = getView(viewId);
			if(view != null)
				view.setVisibility(visibile ? View.VISIBLE : View.INVISIBLE);
		}
		
		public boolean isViewEnabled(int viewId) {
			View view = getView(viewId);
			// A null view counts as disabled.
			return (view != null) ? view.isEnabled() : false;
		}
		
		public void setViewEnabled(int viewId, boolean enabled) {
			View view = getView(viewId);
			if(view != null)
				view.setEnabled(enabled);
		}
		
		public void setViewBackgroundColor(int viewId, int color) {
			View view = getView(viewId);
			if(view != null)
				view.setBackgroundColor(color);
		}
		
		public void setTextViewTextStyle(int viewId, int textAppearance) {
			TextView view = getTextView(viewId);
			if (view != null)
				view.setTextAppearance(view.getContext(), textAppearance);
		}
	}
}
