package com.bralador.mobile.event;

public class OrderSaveEvent {

    public final String error;
    public final boolean saved;

    /**
     * Private constructor for order save event. If error is null and saved is true, then it's a successful save.
     * If error is non-null and saved is false, then there is an error and the save failed.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @param saved True if the save was successful, false if there was an error.
     */
    private OrderSaveEvent(String error, boolean saved) {
        // The factories pair saved true with a null error, and saved false with the given error.
        this.error = error;
        this.saved = saved;
    }

    /**
     * Factory for creating a failed order save response.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @return an OrderSaveEvent.
     */
    public static OrderSaveEvent fail(String error) {
        return new OrderSaveEvent(error, false);
    }

    /**
     * Factory for creating a successful order save response.
     *
     * @return an OrderSaveEvent.
     */
    public static OrderSaveEvent success() {
        return new OrderSaveEvent(null, true);
    }

    /**
     * Determines if the response was successful.
     *
     * @return True if successful, false if there was an error.
     */
    public boolean isSuccessful() {
        // Success comes from saved, not from error, unlike the other result events, which test
        // error for null.
        return saved;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OrderSaveEvent: ");
        // On failure, only the error text follows the prefix.
        sb.append(isSuccessful() ? "Order saved" : error);
        return sb.toString();
    }

}
