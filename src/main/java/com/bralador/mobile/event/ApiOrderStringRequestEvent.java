package com.bralador.mobile.event;

/**
 * Result of an order string request; action carries the request's action code in both outcomes.
 */
public class ApiOrderStringRequestEvent {

    public final int action;
    public final String apiOrderString;
    public final String error;

    /**
     * Constructor for an order string request response. The static factory methods {@link #fail} and
     * {@link #success} are clearer to use.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     */
    public ApiOrderStringRequestEvent(int action, String error, String apiOrderString) {
        this.action = action;
        this.error = error;
        this.apiOrderString = apiOrderString;
    }

    /**
     * Factory for creating a failed order string request response.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @return an ApiOrderStringRequestEvent.
     */
    public static ApiOrderStringRequestEvent fail(int action, String error) {
        return new ApiOrderStringRequestEvent(action, error, null);
    }

    /**
     * Factory for creating a successful order string request response.
     *
     * @return an ApiOrderStringRequestEvent.
     */
    public static ApiOrderStringRequestEvent success(int action, String apiOrderString) {
        return new ApiOrderStringRequestEvent(action, null, apiOrderString);
    }

    /**
     * Determines if the response was successful. If it was successful, the error will be null.
     *
     * @return True if successful, false if there was an error.
     */
    public boolean isSuccessful() {
        // Outcome depends only on error, so fail with a null error reads as successful.
        return error == null;
    }

    public boolean hasError() {
        return error != null;
    }

    @Override
    public String toString() {
        // Prints the order string on success and the error text otherwise.
        return String.format((isSuccessful() ? "ApiOrderStringRequestEvent: Response %s" : "ApiOrderStringRequestEvent: Error: %s"),
                (isSuccessful() ? apiOrderString : error));
    }

}
