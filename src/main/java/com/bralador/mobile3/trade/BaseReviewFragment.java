package com.bralador.mobile3.trade;

import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.actionbar.ActionBarActivity;

/**
 * Base of the order review screen: a trade fragment whose host action bar offers the way back to
 * the ticket (to edit the order) unless the review is busy.
 */
public abstract class BaseReviewFragment extends BaseTradeFragment {

    /**
     * Shows or hides the back (edit) button of the host action bar.
     */
    public void setShowEditButton(boolean show) {
        if (getActivity() instanceof ActionBarActivity) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getAppActionBar();
            if (show) {
                actionBar.addDisplayFlags(ActionBar.DISPLAY_BACK);
            } else {
                actionBar.removeDisplayFlags(ActionBar.DISPLAY_BACK);
            }
        }
    }
}
