/*
 * Base reply type bound to "amtd", carrying an error text and a result string.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

@Bind("amtd")
public class AmtdMessageDO
{
    public String error;
    public String result;
}
