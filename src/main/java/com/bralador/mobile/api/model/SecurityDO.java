/*
 * Holds the security of a position or watchlist entry as bound fields; toString shows only symbol,
 * asset type and description, leaving out cusip, exchange and the prefixed symbol.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * The security of a position or watchlist entry.
 */
@Bind("security")
public class SecurityDO
{
    public String symbol;
    @Bind("symbol-with-type-prefix")
    public String symbolWithTypePrefix;
    public String description;
    @Bind("asset-type")
    public String assetType;
    public String cusip;
    @Bind("exchange")
    public String exchange;

    @Override
    public String toString()
    {
        return "SecurityDO[symbol=" + symbol + ", assetType=" + assetType + ", description=" + description + "]";
    }
}
