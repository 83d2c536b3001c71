package com.bralador.mobile.api.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Identifies an object field or mutator to bind to a DOM node's text.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BindText {
    // no value
}
