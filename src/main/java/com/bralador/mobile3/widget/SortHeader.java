package com.bralador.mobile3.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Makes the column views of a list header sort buttons: one column is selected at a time, shown
 * with the selected background and an up or down arrow; tapping it again flips the direction, and
 * each change is reported to the listener with the column id and the direction (1 or -1).
 */
public class SortHeader implements View.OnClickListener {

    /** A sort choice: the id of the column view and the direction, 1 or -1. */
    public static class SortEvent {
        public final int columnId;
        public final int direction;

        public SortEvent(int columnId, int direction) {
            this.columnId = columnId;
            this.direction = direction;
        }
    }

    /** Hears the sort choices. */
    public interface SortListener {
        void onSortChanged(SortEvent result);
    }

    private final View[] mColumns;
    private final int[] mColumnIds;
    private final int mSelectedBackground;
    private final int mBackground;
    private final int mArrowUp;
    private final int mArrowDown;
    private SortListener mListener;
    private int mSelected = -1;
    private int mDirection = -1;

    public SortHeader(View header, int[] columnIds, int selectedBackground, int background, int arrowUp, int arrowDown) {
        mColumnIds = columnIds;
        mSelectedBackground = selectedBackground;
        mBackground = background;
        mArrowUp = arrowUp;
        mArrowDown = arrowDown;
        mColumns = new View[columnIds.length];
        for (int i = 0; i < columnIds.length; i++) {
            mColumns[i] = header.findViewById(columnIds[i]);
            if (mColumns[i] != null) {
                mColumns[i].setTag(i);
                mColumns[i].setOnClickListener(this);
            }
        }
    }

    public void setSortListener(SortListener listener) {
        mListener = listener;
    }

    /**
     * Selects the column at index with the direction, clearing the column at previousIndex, and
     * reports the choice.
     */
    public void setSelection(int index, int previousIndex, int direction) {
        if (previousIndex >= 0 && previousIndex < mColumns.length) {
            showColumn(previousIndex, false);
        }
        if (mSelected >= 0 && mSelected != index) {
            showColumn(mSelected, false);
        }
        mSelected = index;
        mDirection = direction;
        showColumn(index, true);
        if (mListener != null) {
            mListener.onSortChanged(new SortEvent(mColumnIds[index], direction));
        }
    }

    private void showColumn(int index, boolean selected) {
        View column = mColumns[index];
        if (column == null) {
            return;
        }
        column.setBackgroundResource(selected ? mSelectedBackground : mBackground);
        if (column instanceof TextView) {
            int arrow = selected ? (mDirection == 1 ? mArrowUp : mArrowDown) : 0;
            ((TextView) column).setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The selected column flips its direction; another column starts at -1.
        int direction = index == mSelected ? -mDirection : -1;
        setSelection(index, mSelected, direction);
    }
}
