/*
 * Mock login that returns a canned JSON response chosen by username and keeps its primary account
 * id in a static field shared by all instances.
 */
package com.bralador.mobile.test.api;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.AsmApi;

public class MockAsmApiImpl extends AbsMockRestApi implements AsmApi {

    public static String activeAccount;

    public MockAsmApiImpl() {
        super("asm");
    }

    @Override
    protected void reset() {
        activeAccount = null;
    }

    @Override
    public AsmApi.UserPrincipleDO login(String username, String password, String grantTarget) throws ApiError {
        // Clearing first means that a failed read leaves activeAccount null. For example, the
        // username "demo" reads Login_demo.json.
        reset();
        String name = "Login_" + username + ".json";
        AsmApi.UserPrincipleDO updo = readJsonCheck(read(name, null, null), AsmApi.UserPrincipleDO.class);
        activeAccount = updo.primaryAccountId;
        return updo;
    }
}
