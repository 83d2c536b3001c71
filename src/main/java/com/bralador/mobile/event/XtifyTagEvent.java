/*
 * Carries tag strings; the constructor replaces the default empty list with the caller's
 * reference, even null.
 */
package com.bralador.mobile.event;

import com.google.common.collect.Lists;

import java.util.List;

public class XtifyTagEvent {
    public List<String> tags = Lists.newArrayList();

    public XtifyTagEvent(List<String> tags) {
        this.tags = tags;
    }
}
