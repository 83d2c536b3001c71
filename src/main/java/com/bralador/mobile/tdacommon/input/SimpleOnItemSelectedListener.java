package com.bralador.mobile.tdacommon.input;

/**
 * The spinner listener with no-op defaults, under the name some screens use.
 */
public abstract class SimpleOnItemSelectedListener extends AbstractSpinnerListener {
}
