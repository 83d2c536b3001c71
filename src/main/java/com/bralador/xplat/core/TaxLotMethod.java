package com.bralador.xplat.core;

/**
 * Ways of ordering tax lots; the first four order by date or cost.
 */
public enum TaxLotMethod {
    /** Order lots by First In First Out. */
    FIFO,
    /** Order lots by Last In First Out. */
    LIFO,
    /** Order lots by High Cost. */
    HIGH_COST,
    /** Order lots by Low Cost. */
    LOW_COST,
    LOSS_HARVESTER,
    AVERAGE_COST,
}
