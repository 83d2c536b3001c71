package com.bralador.mobile.event;

import com.bralador.mobile.api.ApiError;

/**
 * The BankingErrorEvent is posted whenever a banking related event results in an error.  It notifies
 * subscribers to update the associated views to reflect the action that was performed and provide
 * specific error details.
 */
public class BankingErrorEvent {
    public final ApiError error;
    /**
     * Identifies which banking action failed; the value is stored as given without a range check.
     */
    public final int actionType;

    /**
     * Default Constructor.
     *
     * @param error {@link ApiError} with data describing the error that occurred.
     */
    public BankingErrorEvent(ApiError error, int actionType) {
        this.error = error;
        this.actionType = actionType;
    }

}
