/*
 * Holds a version code, limit date and message bound from an easter-egg element.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

@Bind("easter-egg")
public class EasterEggDO {

    public int versionCode;

    public String limitDate;

    public String message;

}
