/*
 * Event object carrying a clicked strategy chain node, whether it is a buy order, and the
 * underlying symbol, in public mutable fields.
 */
package com.bralador.mobile3.trade;

import com.bralador.xplat.core.StrategyChainNode;

public class StrategyChainCellClickEvent {

    public StrategyChainNode strategyChainNode;
    public boolean isBuyOrder;
    public String underlyingSymbol;

    public StrategyChainCellClickEvent(StrategyChainNode objClicked, boolean isBuyOrder, String symbol) {
        this.strategyChainNode = objClicked;
        this.isBuyOrder = isBuyOrder;
        this.underlyingSymbol = symbol;
    }

}
