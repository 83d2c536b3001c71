package com.bralador.mobile.util;

import java.util.Comparator;

/**
 * This interface allows you to notify the {@link java.util.Comparator} to notify which direction the
 * comparator should be compared.
 */
public interface DirectionalComparator<T> extends Comparator<T> {

    /**
     *
     * Receives the direction to be notified when making swaps.
     * @param ascending when true, comparator notifies to sort ascending, if false - sort descending.
     */
    public void setDirection(boolean ascending);

}
