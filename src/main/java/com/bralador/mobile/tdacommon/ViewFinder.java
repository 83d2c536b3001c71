package com.bralador.mobile.tdacommon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A ViewHolder that looks its views up under find names and sets their text, visibility and
 * enabled state by id. Ids must be among those given to the constructor.
 */
public class ViewFinder extends ViewHolder {

	public ViewFinder(View parentView, int... itemIds) {
		super(parentView, itemIds);
	}

	public <E extends View> E findView(int viewId) {
		return getView(viewId);
	}

	public TextView findTextView(int viewId) {
		return getTextView(viewId);
	}

	public ViewGroup findGroup(int viewId) {
		return getViewGroup(viewId);
	}

	public void setText(int viewId, CharSequence text) {
		getTextView(viewId).setText(text);
	}

	public void setText(int viewId, int resId) {
		getTextView(viewId).setText(resId);
	}

	/** Shows the view, or hides it (GONE). */
	public void setVisible(int viewId, boolean visible) {
		findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setEnabled(boolean enabled, int... viewIds) {
		for (int id : viewIds) {
			findView(id).setEnabled(enabled);
		}
	}
}
