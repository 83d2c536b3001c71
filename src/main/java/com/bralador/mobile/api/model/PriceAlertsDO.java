/*
 * Carries one price alert as public fields and lets Android pass it between components as a
 * Parcelable. writeToParcel writes sixteen fields in a fixed order, and CREATOR reads them back in
 * that same order straight into the sixteen-argument constructor, so the write order, the read
 * order and the constructor's parameters must change together. EnvelopeDO wraps a list of alerts.
 */
package com.bralador.mobile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class PriceAlertsDO implements Parcelable {
    public String cdDomainId;
    public String alertField;
    public String operator;
    public String exchange;
    public double threshold;
    public String symbol;
    public String symbolType;
    public String error;
    public String alertStatus;
    public String dateTime;
    public int alertId;
    public String cusip;
    public String userDomain;
    public String description;
    /**
     * Stays at -1 for alerts made with the two shorter constructors; the full constructor
     * overwrites it.
     */
    public int statusCode = -1;
    public int quantity;

    // spread details
    public boolean spread;
    public Map<String, Integer> spreadDetails;

    /**
     * Sets the listing fields; the rest keep their defaults, so alertId and quantity are 0 and
     * statusCode is -1.
     */
    public PriceAlertsDO(String symbol, String description, String alertStatus,String alertField, String operator,
            double thresold, String dateTime) {
        super();
        this.symbol = symbol;
        this.description = description;
        this.alertStatus = alertStatus;
        this.alertField = alertField;
        this.operator = operator;
        this.threshold = thresold;
        this.dateTime = dateTime;
    }
    /**
     * Sets only symbol, alertField, operator and threshold; other strings stay null, alertId and
     * quantity 0, statusCode -1.
     */
    public PriceAlertsDO(String symbol, String alertField, String operator, double thresold) {
        super();
        this.symbol = symbol;
        this.alertField = alertField;
        this.operator = operator;
        this.threshold = thresold;
    }
    /**
     * Sets every parcelled field, and its parameter order is exactly the parcel order that CREATOR
     * relies on.
     */
    public PriceAlertsDO(String cdDomainId, String alertField,
            String operator, String exchange, double thresold, String symbol,
            String symbolType, String error, String alertStatus,
            String dateTime, int alertId, String cusip, String userDomain,
            String description, int statusCode, int quantity) {
        super();
        this.cdDomainId = cdDomainId;
        this.alertField = alertField;
        this.operator = operator;
        this.exchange = exchange;
        this.threshold = thresold;
        this.symbol = symbol;
        this.symbolType = symbolType;
        this.error = error;
        this.alertStatus = alertStatus;
        this.dateTime = dateTime;
        this.alertId = alertId;
        this.cusip = cusip;
        this.userDomain = userDomain;
        this.description = description;
        this.statusCode = statusCode;
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel stores values by position with no names, so this order must match the full
        // constructor's parameters.
        dest.writeString(cdDomainId);
        dest.writeString(alertField);
        dest.writeString(operator);
        dest.writeString(exchange);
        dest.writeDouble(threshold);
        dest.writeString(symbol);
        dest.writeString(symbolType);
        dest.writeString(error);
        dest.writeString(alertStatus);
        dest.writeString(dateTime);
        dest.writeInt(alertId);
        dest.writeString(cusip);
        dest.writeString(userDomain);
        dest.writeString(description);
        dest.writeInt(statusCode);
        dest.writeInt(quantity);
    }

    public static final Creator<PriceAlertsDO> CREATOR = new Creator<PriceAlertsDO>() {

        @Override
        public PriceAlertsDO createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so each read takes the next value in write
            // order; the fifth argument reads the double threshold and the eleventh the int
            // alertId.
            return new PriceAlertsDO(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readDouble(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt()
                    );
        }

        @Override
        public PriceAlertsDO[] newArray(int size) {
            // Returns an array of nulls sized for the caller to fill.
            return new PriceAlertsDO[size];
        }
    };

    public static class EnvelopeDO {
        /**
         * Starts empty, so an envelope that receives no alerts holds an empty list rather than
         * null.
         */
        public List<PriceAlertsDO> priceAlerts = Lists.newArrayList();
    }
}
