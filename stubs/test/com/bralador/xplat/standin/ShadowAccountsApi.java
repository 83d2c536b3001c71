package com.bralador.xplat.standin;

import com.bralador.xplat.core.AccountsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of AccountsApi, whose static native hasAclFlag is the native core's (the
 * maker's C++ library, which can't be had): an ACL is a run of two-letter flags (the back end's
 * account "acl", for example "DTDWOLGL"), and a flag is set when one of them is it.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(AccountsApi.class)
public class ShadowAccountsApi {

    @Implementation
    public static boolean hasAclFlag(String acl, String flag) {
        for (int i = 0; acl != null && i + 2 <= acl.length(); i += 2) {
            if (acl.substring(i, i + 2).equals(flag)) return true;
        }
        return false;
    }
}
