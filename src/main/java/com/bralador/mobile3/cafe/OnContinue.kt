package com.bralador.mobile3.cafe

/**
 * Notification that continue has been clicked.
 */
interface OnContinue {
    /**
     * Called after the user accepts the validation dialog, or at once when no validation applies.
     */
    fun onContinueClick()
}
