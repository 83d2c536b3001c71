/*
 * Keeps one Api instance, set once through a package-private constructor.
 */
package com.bralador.mobile;

import com.bralador.mobile.api.Api;

public class BankStatusManager {

    private final Api api;

    BankStatusManager(Api api) {
        this.api = api;
    }
}
