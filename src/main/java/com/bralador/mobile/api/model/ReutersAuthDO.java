package com.bralador.mobile.api.model;

/**
 * The session key (ks) that the video service hands out on log-in.
 */
public class ReutersAuthDO
{
    public String ks;
}
