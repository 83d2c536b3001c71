package com.bralador.xplat.standin;

import com.bralador.xplat.core.XplatCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of XplatCore, whose static native create() makes the native core (the maker's
 * C++ library, which can't be had): it answers with the Java stand-in core, StandInCore.
 * Registered in src/test/resources/robolectric.properties. The core lives as long as the test JVM
 * (one per test class): a test that needs a logged-out core logs out first.
 */
@Implements(XplatCore.class)
public class ShadowXplatCore {

    @Implementation
    public static XplatCore create() {
        // the core is made first thing at the app's start: the device's key store and ANDROID_ID
        // are there from then on (CashManager reads the id in Base.initialize, before the core
        // registers the platform services)
        AndroidKeyStoreStandIn.install();
        return StandInCore.getInstance();
    }
}
