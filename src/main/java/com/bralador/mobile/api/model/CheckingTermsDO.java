/*
 * Bindable model for a terms reply: a status string plus a list of ErrorDO entries, wrapped by
 * EnvelopeDO under an "amtd" root.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

@Bind("RDCTNCInfo")
public class CheckingTermsDO extends AmtdMessageDO {

    @Bind("status")
    public String status;
    @Bind("errors")
    public List<ErrorDO> errors = new ArrayList<ErrorDO>();

    /**
     * Has no declared constructor, so both fields start null and must be filled after creation.
     */
    @Bind("errors")
    public static class ErrorDO {
        @Bind("eligibility-error-code")
        public String errorCode;
        @Bind("eligibility-error-desc")
        public String errorMessage;

        @Override
        public String toString() {
            return "ErrorDO[errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
        }
    }

    @Override
    public String toString() {
        return "CheckingTermsDO[status=" + status + ", errors=" + errors + "]";
    }

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO {
        /**
         * Holds the whole CheckingTermsDO, not just its status string.
         */
        @Bind("RDCTNCInfo")
        public CheckingTermsDO status;
    }
}
