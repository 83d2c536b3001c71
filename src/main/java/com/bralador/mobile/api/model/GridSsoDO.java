/*
 * Login reply: the GridBaseDO fields plus the transaction token the server returns.
 */
package com.bralador.mobile.api.model;

public class GridSsoDO extends GridBaseDO {
    public String transactionToken;
}
