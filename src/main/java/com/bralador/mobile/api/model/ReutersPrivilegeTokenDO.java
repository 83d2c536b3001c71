package com.bralador.mobile.api.model;

/**
 * The session key (ks) with the privileges that play a playlist.
 */
public class ReutersPrivilegeTokenDO
{
    public String ks;
}
