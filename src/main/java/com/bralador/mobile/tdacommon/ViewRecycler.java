/*
 * Holds spare views in one stack per item type: pushCell stores a view for later reuse, and
 * popCell returns the most recently pushed view of that type, or null when there is none.
 */
package com.bralador.mobile.tdacommon;

import android.view.View;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.Map;

public class ViewRecycler {
	
	private Map<Integer, LinkedList<View>> mCellMap = Maps.newHashMap();
	
	public void clear() {
		mCellMap.clear();
	}
	
	public void pushCell(int itemType, View convertView) {
		if (convertView != null) {
			LinkedList<View> cells = mCellMap.get(Integer.valueOf(itemType));
			if (cells == null) {
				cells = Lists.newLinkedList();
				mCellMap.put(Integer.valueOf(itemType), cells);
			}
			// Views go on the head, so popCell returns them last in, first out; null views are
			// never stored.
			cells.push(convertView);
		}
	}
	
	public View popCell(int itemType) {
		LinkedList<View> cells = mCellMap.get(Integer.valueOf(itemType));
		View view = null;
		if (cells != null && !cells.isEmpty()) {
			view = cells.pop();
			if (cells.isEmpty()) {
				// Empty stacks are dropped, so the map keeps only types that still have spare
				// views.
				mCellMap.remove(Integer.valueOf(itemType));
			}
		}
		return view;
	}

}
