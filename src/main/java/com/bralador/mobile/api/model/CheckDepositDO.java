/*
 * Result of a remote check deposit: a status string, a token and a list of eligibility errors,
 * extending AmtdMessageDO for error and result. EnvelopeDO wraps it under amtd, so the outer reply
 * binds as one object.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

@Bind("deposit-remote-check-info")
public class CheckDepositDO
        extends AmtdMessageDO
{
    @Bind("status")
    public String status;
    @Bind("post-processor-token")
    public String token;
    /**
     * Starts empty, so a deposit with no errors has an empty list.
     */
    @Bind("errors")
    public List<ErrorDO> errors = new ArrayList<CheckDepositDO.ErrorDO>();

    public String toString()
    {
        // Prints token and errors but not status.
        return "CheckingStatusDO[" + "token=" + this.token + ", errors=" + this.errors + "]";
    }

    @Bind("amtd")
    public static class EnvelopeDO
            extends AmtdMessageDO
    {
        @Bind("deposit-remote-check-info")
        public CheckDepositDO status;
    }

    @Bind("errors")
    public static class ErrorDO
    {
        @Bind("eligibility-error-desc")
        public String errorMessage;
        @Bind("eligibility-error-code")
        public String errorCode;

        public String toString()
        {
            return "ErrorDO[errorCode=" + this.errorCode + ", errorMessage=" + this.errorMessage + "]";
        }
    }
}
