/*
 * Status of a remote deposit item for one account: a complete flag, processor id, error message
 * and extra data, with EnvelopeDO wrapping it under amtd.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

@Bind("RDCStatusInfo")
public class CheckStatusDO
        extends AmtdMessageDO
{
    @Bind("complete")
    public boolean complete;
    @Bind("account-number")
    public String account;
    @Bind("processor-id")
    public String processorId;
    @Bind("error-message")
    public String errorMessage;
    @Bind("additional-data")
    public String additionalData;

    public String toString()
    {
        // Leaves out additionalData and the inherited error and result.
        return "CheckStatusDO[complete=" + this.complete + ", account=" + this.account + ", processorId=" + this.processorId + ", errorMessage=" + this.errorMessage + "]";
    }

    @Bind("amtd")
    public static class EnvelopeDO
            extends AmtdMessageDO
    {
        @Bind("RDCStatusInfo")
        public CheckStatusDO status;
    }
}
