/*
 * Keeps a row of header buttons acting as sort toggles. The constructor looks up each id through a
 * ViewHolder, gives each found Button the deselected background and makes this object its click
 * handler. A click either flips the direction of the already selected button or selects a new one
 * in descending order. updateSelection then restyles the old and new buttons and reports a
 * ButtonSortInfo to the listener, if one is set. mSelectedIndex and mSelectedDirection are the
 * state that onClick, getSortInfo and the selection methods share.
 */
package com.bralador.mobile3.widget;

import android.view.View;
import android.widget.Button;

import com.bralador.mobile.tdacommon.ViewHolder;

public class CustomToggleButtonController implements View.OnClickListener
{
    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;
    
    private ButtonSortListener mSortListener;
    private View mHeaderView;
    private int[] mButtonIds;
    private ViewHolder mHeaderHolder;
    private int mSelectedBgResId, mDeselectedBgResId, mAscendingResId, mDescendingResId;
    private boolean mArrowOnLeft = false;
    /**
     * Index into mButtonIds starting at 1, so getSelectedButtonId needs at least two ids until
     * setSelectedButtonId has matched one.
     */
    private int mSelectedIndex = 1;
    private int mOldSelectedIndex = 1;
    public int mSelectedDirection = ASCENDING;
    
    public CustomToggleButtonController(View headerView, int[] buttonIds, int selectedBgResId, int deselectedBgResId, int ascendingResId, int descendingResId)
    {
        mHeaderView = headerView;
        mButtonIds = buttonIds;
        mHeaderHolder = new ViewHolder(mHeaderView, mButtonIds);
        
        mSelectedBgResId = selectedBgResId;
        mDeselectedBgResId = deselectedBgResId;
        mAscendingResId = ascendingResId;
        mDescendingResId = descendingResId;
        
        // Ids the holder does not resolve are skipped; any found view that is not a Button stops
        // construction with an IllegalArgumentException.
        for (int i = 0; i < mButtonIds.length; i++)
        {
            View v = mHeaderHolder.getView(mButtonIds[i]);
            if (v != null)
            {
                if (v instanceof Button)
                {
                    v.setBackgroundResource(mDeselectedBgResId);
                    v.setOnClickListener(this);
                }
                else
                {
                    throw new IllegalArgumentException("Must be Button components");
                }
            }
        }
        
    }
    
    public void setOnButtonSortListener(ButtonSortListener sortListener)
    {
        mSortListener = sortListener;
    }
    
    public ButtonSortInfo getSortInfo()
    {
        return new ButtonSortInfo(mSelectedIndex, getSelectedButtonId(), mSelectedDirection);
    }
    
    public int getSelectedButtonId()
    {
        return mButtonIds[mSelectedIndex];
    }
    
    /**
     * Linear search by id: an id not in mButtonIds leaves the selection unchanged, and with
     * duplicate ids the first match wins.
     */
    public void setSelectedButtonId(int buttonId)
    {
        for (int i = 0; i < mButtonIds.length; i++)
        {
            if (mButtonIds[i] == buttonId)
            {
                mSelectedIndex = i;
                break;
            }
        }
    }
    
    /**
     * An index outside the array skips restyling for that side. Passing the same index twice just
     * redraws one button with the new arrow.
     */
    public void updateSelection(int oldIndex, int newIndex, int direction)
    {
        if (oldIndex >= 0 && oldIndex < mButtonIds.length)
        {
            Button deselectedButton = mHeaderHolder.getButton(mButtonIds[oldIndex]);
            if (deselectedButton != null)
            {
                deselectedButton.setBackgroundResource(mDeselectedBgResId);
                deselectedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        
        if (newIndex >= 0 && newIndex < mButtonIds.length)
        {
            Button selectedButton = mHeaderHolder.getButton(mButtonIds[newIndex]);

            if (selectedButton != null)
            {
                selectedButton.setBackgroundResource(mSelectedBgResId);
                
                final int arrowResId = direction == ASCENDING ? mAscendingResId : mDescendingResId;
                // The arrow goes in the left or right compound drawable slot and 0 clears the
                // other. mArrowOnLeft is never set to true here, so the arrow sits on the right.
                final int leftResId = mArrowOnLeft ? arrowResId : 0;
                final int rightResId = mArrowOnLeft ? 0 : arrowResId;
                selectedButton.setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, rightResId, 0);
            }
        }
        
        if (mSortListener != null)
        {
            int id = mButtonIds[newIndex];
            mSortListener.onButtonSort(new ButtonSortInfo(newIndex, id, direction));
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Saved before setSelectedButtonId changes mSelectedIndex, so updateSelection can clear
        // the previous button.
        mOldSelectedIndex = mSelectedIndex;
        
        if (v.getId() == getSelectedButtonId())
        {
            mSelectedDirection = mSelectedDirection == ASCENDING ? DESCENDING : ASCENDING;
        }
        else
        {
            // A newly picked button starts descending, and clicking it again flips it to
            // ascending; e.g. with index 2 selected descending, a second click calls
            // updateSelection(2, 2, ASCENDING).
            mSelectedDirection = DESCENDING;
            setSelectedButtonId(v.getId());
        }
        
        updateSelection(mOldSelectedIndex, mSelectedIndex, mSelectedDirection);
    }
    
    /**
     * Immutable record of one sort choice, passed to ButtonSortListener and returned by
     * getSortInfo.
     */
    public static class ButtonSortInfo
    {
        public final int index, buttonId;
        public final int direction;
        
        public ButtonSortInfo(int index, int buttonId, int direction)
        {
            this.index = index;
            this.buttonId = buttonId;
            this.direction = direction;
        }
    }
    
    public static interface ButtonSortListener
    {
        public void onButtonSort(ButtonSortInfo buttonSortInfo);
    }
}
