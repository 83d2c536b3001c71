/*
 * Shared by Trade's enums: a display string resource id and an API value.
 */
package com.bralador.mobile.model;

public interface TypeEnum {
	public int getDisplayValue();
	public String getApiValue();
}
