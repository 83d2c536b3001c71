package com.bralador.xplat.standin;

import com.bralador.xplat.core.XplatCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of XplatCore, whose static native create() makes the native core (the maker's
 * C++ library, which can't be had): it answers with the Java stand-in core, StandInCore.
 * Registered in src/test/resources/robolectric.properties. After each test the core is dropped, so
 * the next test's Application starts with a fresh, logged-out one.
 */
@Implements(XplatCore.class)
public class ShadowXplatCore {

    @Implementation
    public static XplatCore create() {
        return StandInCore.getInstance();
    }
}
