/*
 * Holds one account's vendor ids as vendor and id pairs, bound from "vendor-surrogate-ids".
 * EnvelopeDO is the amtd wrapper whose lists field holds this object.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids under which vendors know an account (VendorSurrogateID).
 */
@Bind("vendor-surrogate-ids")
public class VendorSurrogateIdDO
{
    @Bind("account-id")
    public String accountId;
    /**
     * Starts as an empty list, not null.
     */
    @Bind("surrogate-ids")
    public List<SurrogateIdDO> surrogateIds = new ArrayList<SurrogateIdDO>();

    @Bind("surrogate-id")
    public static class SurrogateIdDO
    {
        public String vendor;
        public String id;
    }

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("vendor-surrogate-ids")
        public VendorSurrogateIdDO lists;
    }
}
