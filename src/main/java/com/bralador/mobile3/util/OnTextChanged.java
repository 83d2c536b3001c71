package com.bralador.mobile3.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * You must know which of the onInputChanged methods is being
 * called. The int index is one of the static CHANGE_ flags.
 */
public class OnTextChanged implements TextWatcher {

    /**
     * The flag passed is the single CHANGE_ constant for the callback that fired, never a
     * combination.
     */
    public interface Listener {
        void onTextViewChanged(int flag, TextView view, String s);
    }

    // Static flags to indicate which of
    // the 3 Text Watcher methods is being called
    public static final int CHANGE_BEFORE = 1;
    /**
     * The flags are powers of two so they can be OR-ed together. For example, CHANGE_BEFORE |
     * CHANGE_AFTER = 5 registers for both.
     */
    public static final int CHANGE_DURING = 2;
    public static final int CHANGE_AFTER = 4;

    // Class variables
    private Listener mListener;
    private TextView mTextView;
    private int mChangeFlags;


    /**
     * This suppresses all three callbacks and is never reset automatically. Every stopUpdating()
     * needs a matching startUpdating().
     */
    private boolean mStopUpdating = false;

    /**
     * Constructor
     *
     * @param listener  The Listener
     * @param textView  The TextView
     * @param flags You can register to be notified when 1 or more events happen.
     *              This is a bit set of the flags.
     */
    public OnTextChanged(Listener listener, TextView textView, int flags) {
        // Set the Listener
        mListener = listener;
        mTextView = textView;
        mChangeFlags = flags;
        // If we have a TextView
        if (mTextView != null) {
            // Add yourself as a Listener for Text Changes
            mTextView.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // By setting the "stop" flag, we won't be
        // notifying our Listener when our own edits happen
        if ((mChangeFlags & CHANGE_BEFORE) == CHANGE_BEFORE && !mStopUpdating) {
            // The listener must be non-null when CHANGE_BEFORE or CHANGE_DURING is set, because
            // only afterTextChanged checks it. Here s is the text before the edit.
            mListener.onTextViewChanged(CHANGE_BEFORE, mTextView, s.toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // By setting the "stop" flag, we won't be
        // notifying our Listener when our own edits happen
        if ((mChangeFlags & CHANGE_DURING) == CHANGE_DURING && !mStopUpdating) {
            // s is the whole text after the edit, not only the changed range.
            mListener.onTextViewChanged(CHANGE_DURING, mTextView, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        if ((mChangeFlags & CHANGE_AFTER) == CHANGE_AFTER && !mStopUpdating) {
            // Only say something to the listener in this case,
            // If there is a listener, otherwise don't cause an exception
            if (mListener != null) {
                mListener.onTextViewChanged(CHANGE_AFTER, mTextView, s.toString());
            }
        }
    }

    /**
     * Call this if you want to start notifying your Listener again.
     */
    public void startUpdating() {
        // Set stop updating flag to false to enable notification
        // of your Listener
        mStopUpdating = false;
    }

    /**
     * Call this if you do not care to be constantly updated about
     * the text changing.  An example would be if you were editing
     * the text from somewhere else because the user selected
     * a formatting option from the menu
     */
    public void stopUpdating() {
        // Set stop updating flag to true to disable notification
        // of your Listener
        mStopUpdating = true;
    }
}
