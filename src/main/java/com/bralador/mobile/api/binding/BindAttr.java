package com.bralador.mobile.api.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Identifies an object field or mutator to bind to a DOM attribute.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BindAttr {
    
    public static final String NULL_TAG = "";

    /**
     * Attribute name, matched exactly against names the parser reports.
     */
    public abstract String value();
}
