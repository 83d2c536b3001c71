/*
 * Shows a seek bar inside the message dialog and passes each progress change on to a listener.
 * onCreateDialog inflates the bar, applies the maximum from the arguments and, on first creation
 * only, the starting progress. onActivityCreated then picks the listener, preferring the target
 * fragment over the activity, and reports the current progress once so the listener starts with
 * the shown value. setProgress records the value in the arguments as well as on the live bar.
 */
package com.bralador.mobile3.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.bralador.mobile3.R;

public class SeekBarDialog extends MessageDialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = SeekBarDialog.class.getSimpleName();

    public static final String ARG_MAX = "argMax";
    public static final String ARG_PROGRESS = "argProgress";

    private SeekBar mSeekBar;
    private OnSeekChange mSeekChange;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View layout = layoutInflater.inflate(R.layout.dialog_seekbar, null, false);

        mSeekBar = layout.findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);

        if (getArguments() != null) {
            // -1 means "not given"; a missing or negative ARG_MAX leaves the maximum from the
            // layout.
            int max = getArguments().getInt(ARG_MAX, -1);
            if (max > -1) {
                mSeekBar.setMax(max);
            }
            // On recreation the restored bar state already holds the user's position, so the
            // argument value is applied only when there is no saved state.
            if (savedInstanceState == null) {
                int progress = getArguments().getInt(ARG_PROGRESS, -1);
                if (progress > -1) {
                    mSeekBar.setProgress(progress);
                }
            }
        }
        mSeekBar.requestFocus();
        setCustomView(layout);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getTargetFragment() instanceof OnSeekChange) {
            mSeekChange = (OnSeekChange)getTargetFragment();
        } else if (getActivity() instanceof OnSeekChange) {
            mSeekChange = (OnSeekChange)getActivity();
        }
        // Reports the starting value to the listener with fromUser set to true, after the listener
        // has been chosen.
        onProgressChanged(mSeekBar, mSeekBar.getProgress(), true);
        super.onActivityCreated(savedInstanceState);
    }

    public void setProgress(int progress) {
        // Stored in the arguments so a dialog built later starts from it; getArguments must be
        // non-null here. A negative value is still stored but is not applied to the bar.
        getArguments().putInt(ARG_PROGRESS, progress);

        if (mSeekBar != null && progress > -1) {
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * Returns 0 until onCreateDialog has created the bar.
     */
    public int getProgress() {
        int progress = 0;
        if (mSeekBar != null) {
            progress = mSeekBar.getProgress();
        }
        return progress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mSeekChange != null) {
            mSeekChange.onSeekChange(this, seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnSeekChange {
        void onSeekChange(SeekBarDialog dialog, SeekBar seekBar, int progress, boolean fromUser);
    }
}
