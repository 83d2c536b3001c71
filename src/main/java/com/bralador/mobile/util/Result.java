package com.bralador.mobile.util;

import com.bralador.mobile.api.ApiError;

/**
 * Holds either a data value or an ApiError. hasData is just the negation of hasError, so a result
 * with null data and no error still counts as having data. The copy constructor takes both fields
 * from the source as they are.
 */
public class Result<T> {

    public static <T> Result<T> data(T data) {
        return new Result<T>(data);
    }

    public static <T> Result<T> error(ApiError error) { return new Result<T>(error); }

    public final ApiError error;
    public final T data;

    public Result(T data) {
        this(data, null);
    }

    public Result(ApiError error) {
        this(null, error);
    }

    public Result(Result<T> result) {
        this.error = result.error;
        this.data = result.data;
    }

    private Result(T data, ApiError error) {
        this.data = data;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean hasData() {
        return !hasError();
    }
    
    /**
     * Prints "ERROR: " with the error or "RESULT: " with the data.
     */
    public String toString() {
        return String.format("%s: %s", hasError() ? "ERROR" : "RESULT", hasError() ? error : data);
    }
}
