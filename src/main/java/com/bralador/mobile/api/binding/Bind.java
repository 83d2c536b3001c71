package com.bralador.mobile.api.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Identifies an object to bind to a DOM node with a given name.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    
    /**
     * Exact, case-sensitive element name; on a class, the element it reads.
     */
    public abstract String value();
}
