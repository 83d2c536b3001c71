/*
 * History of remote check deposits for one account, held as a list of DepositDO items, each with
 * status, insert time, amount and irn. EnvelopeDO wraps the history under amtd, like the other
 * check types.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Bind("RDCHistoryInfo")
public class CheckingHistoryDO
        extends AmtdMessageDO
{
    @Bind("account")
    public String account;
    @Bind("check-history-info")
    public List<DepositDO> deposits = new ArrayList<DepositDO>();

    public String toString()
    {
        // Unlike the other check types' toString, this one includes the inherited error field.
        return "CheckingHistoryDO[account=" + this.account + ", deposits=" + this.deposits + ", error=" + this.error + "]";
    }

    @Bind("amtd")
    public static class EnvelopeDO
            extends AmtdMessageDO
    {
        @Bind("RDCHistoryInfo")
        public CheckingHistoryDO history;
    }

    @Bind("check-history-info")
    public static class DepositDO
    {
        @Bind("item-status")
        public String status;
        @Bind("insert-time")
        public Date depositDate;
        @Bind("amount")
        public double amount;
        @Bind("irn")
        public String irn;

        public String toString()
        {
            return "DepositDO[status=" + this.status + ", depositDate=" + this.depositDate + ", amount=" + this.amount + ", irn=" + this.irn + "]";
        }
    }
}
