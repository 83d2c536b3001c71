/*
 * Pairs an action string with an optional list of typed values, which the varargs constructor
 * copies into a new list and getValue reads back by index.
 */
package com.bralador.mobile.event;

import com.google.common.collect.Lists;

import java.util.List;

public class ActionEvent<T> {

    private String action;
    private List<T> values;

    public ActionEvent(String action) {
        this.action = action;
    }

    @SafeVarargs
    public ActionEvent(String action, T... values) {
        this(action);
        this.values = Lists.newArrayList(values);
    }

    public String getAction() {
        return action;
    }

    /**
     * Throws IndexOutOfBoundsException outside the list, or NullPointerException when only an
     * action was given.
     */
    public T getValue(int index) {
        return this.values.get(index);

    }
}
