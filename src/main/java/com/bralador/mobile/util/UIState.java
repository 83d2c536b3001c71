/*
 * Lists screen states; matches reports whether this constant is identical to any argument, and
 * returns false when given none.
 */
package com.bralador.mobile.util;

public enum UIState {
    LOGGED_OUT,
    LOADING,
    SUBMITTING,
    ERROR,
    EMPTY,
    NORMAL,
    CUSTOM_1,
    CUSTOM_2,
    LOGGED_IN;

    public boolean matches(UIState... possibleMatches) {
        for (UIState possibleMatch : possibleMatches) {
            if (this == possibleMatch) {
                return true;
            }
        }

        return false;
    }
}
