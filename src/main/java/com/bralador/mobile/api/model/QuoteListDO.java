package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

/**
 * The quotes of a Quote or QuoteDelayed call, in the order asked.
 */
@Bind("amtd")
public class QuoteListDO extends AmtdMessageDO
{
    @Bind("quote-list")
    public List<QuoteDO> quoteList = new ArrayList<QuoteDO>();
}
