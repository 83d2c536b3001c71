package com.bralador.xplat.core;

/**
 * The volume threshold of a price alert. Stored by ordinal in PriceAlert parcels.
 */
public enum VolumeAlertThreshold {
    NONE,
}
