/*
 * Declares one call that fetches an in-app message for a user or fails with ApiError.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.api.model.InAppMessageDO;

public interface MarketingApi
{
    public InAppMessageDO getInAppMessage(String user) throws ApiError;
}
