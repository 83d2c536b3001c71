/*
 * Shows an onboarding layout and passes taps on its continue button to the host activity, which
 * must implement OnContinue. onAttach stores the host as the listener, and onCreateView then wires
 * the button to this fragment's onClick, which calls that listener. A host that does not implement
 * OnContinue makes attach fail with IllegalArgumentException.
 */
package com.bralador.mobile3.cafe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;

public class CafeSplashFragment extends Fragment implements View.OnClickListener {

    private OnContinue listener;
    /**
     * Ids handed to ViewHolder.resolveViewHolder; button_continue is fetched from the holder
     * afterwards, so it has to be listed here.
     */
    private static int[] mViewIds = {android.R.id.text1,
            R.id.button_continue
        };
    private ViewHolder mHolder;
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cafe_onboarding, container,
                false);

        mHolder = ViewHolder.resolveViewHolder(v, mViewIds);

        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.button_continue), this);

        return v;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnContinue) {
            this.listener = (OnContinue) context;
        } else {
            throw new IllegalArgumentException("Parent must implement OnContinue");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_continue:
                // listener was set in onAttach, which the fragment lifecycle runs before any view
                // or click exists.
                listener.onContinueClick();
                break;
            default:
                break;
        }
    }
}
