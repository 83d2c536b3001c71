/*
 * Builds one Parcelable view model that holds either a price alert or a news/events alert, so a
 * details screen can read a single shape. The two static factories compute four display strings
 * from the source alert, using AlertManager labels when Base supplies a manager and raw enum names
 * otherwise, then pass everything to the private constructor. Only the alert matching alertType is
 * set; the other is null. writeToParcel and CREATOR must write and read the fields in the same
 * order, and each nested alert is preceded by a presence byte so a null side can be restored.
 */
package com.bralador.mobile3.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.Date;
import java.util.Locale;

/**
 * View model for Alert Detail. This generalizes between priceAlert and newsEventsAlert
 * This is the single model that the details view needs in order to display all the info.
 */
public class AlertDetailsModel implements Parcelable {
    /**
     * Tells which wrapped alert is set: PRICE means priceAlert is non-null and newsEventsAlert
     * null, NEWS_EVENTS the reverse; it is parcelled by ordinal.
     */
    public enum AlertType {
        PRICE,
        NEWS_EVENTS
    }

    /**
     * Selects which text getAlertDescription reads from a NewsEventsAlert: CONDITION the alert
     * description, LIST the short one, DETAIL the long one; only CONDITION text is ever
     * lowercased.
     */
    public enum DescType {
        CONDITION,
        LIST,
        DETAIL
    }

    private final AlertType alertType;
    private final PriceAlert priceAlert;
    private final NewsEventsAlert newsEventsAlert;
    private final PriceAlertStatusType status;
    private final AssetType assetType;
    private final String symbol;
    private final Date lastUpdatedDateTime;
    private final long alertId;
    /**
     * symbolDescription holds the title line (the price alert's alert description or the news
     * alert's displayable symbol), while alertDescription holds the condition line built by the
     * factories.
     */
    private final String symbolDescription;
    private final String alertDescription;
    private final String listDescription;
    private final String detailDescription;
    /**
     * Always false for news/events alerts; only price alerts supply a multileg flag.
     */
    private final boolean multileg;
    private final boolean editable;

    /**
     * accessors
     */
    public AlertType getAlertType() {
        return alertType;
    }

    public PriceAlert getPriceAlert() {
        return priceAlert;
    }

    public NewsEventsAlert getNewsEventsAlert() {
        return newsEventsAlert;
    }

    public PriceAlertStatusType getStatus() {
        return status;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public String getSymbol() {
        return symbol;
    }

    public Date getLastUpdatedDateTime() {
        return lastUpdatedDateTime;
    }

    public long getAlertId() {
        return alertId;
    }

    public String getSymbolDescription() {
        return symbolDescription;
    }

    public String getAlertDescription() {
        return alertDescription;
    }

    public String getListDescription() {
        return listDescription;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public boolean isMultileg() {
        return multileg;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Factories to build AlertDetailsModel
     */
    public static AlertDetailsModel fromPriceAlert(PriceAlert priceAlert) {
        // Create the descriptions for Price alerts
        String titleDesc, condDesc, listDesc, detailDesc;

        // HIGH_LOW price alerts get a built condition line of field label and operator label plus
        // short and long texts; every other field type shows its long description as the condition
        // and leaves list and detail as empty strings rather than null.
        if (priceAlert.getAlertField() == PriceAlertFieldType.HIGH_LOW) {
            condDesc = getConditionDescription(priceAlert);
            listDesc = priceAlert.getShortDescription();
            detailDesc = priceAlert.getLongDescription();
        } else {
            condDesc = priceAlert.getLongDescription();
            listDesc = "";
            detailDesc = "";
        }
        // The title is the alert description whatever the field type.
        titleDesc = priceAlert.getAlertDescription();

        // build the PriceAlert model
        return new AlertDetailsModel(AlertType.PRICE, priceAlert, null,
                priceAlert.getStatus(), priceAlert.getAssetType(), priceAlert.getSymbol(),
                priceAlert.getLastUpdatedDateTime(), priceAlert.getAlertId(),
                titleDesc, condDesc, listDesc, detailDesc, priceAlert.getMultileg(),
                priceAlert.getEditable());
    }

    public static AlertDetailsModel fromNewsEventsAlert(NewsEventsAlert newsEventsAlert) {
        String titleDesc, condDesc, listDesc, detailDesc;

        titleDesc = newsEventsAlert.getDisplayableSymbol();
        // The condition line is the type label, a colon and the condition text, e.g. label
        // "Earnings" and description "Report Due" give "Earnings: report due", with "*" appended
        // to the text when the alert is not editable.
        condDesc = getAlertTypeLabel(newsEventsAlert) + ": " +
                getAlertDescription(newsEventsAlert, true, DescType.CONDITION);
        // List and detail texts also pass true, but getAlertDescription lowercases only CONDITION
        // text, so these keep their case.
        listDesc = getAlertDescription(newsEventsAlert, true, DescType.LIST);
        detailDesc = getAlertDescription(newsEventsAlert, true, DescType.DETAIL);

        // build the NewsEventsAlert model
        return new AlertDetailsModel(AlertType.NEWS_EVENTS, null, newsEventsAlert,
                newsEventsAlert.getStatus(), newsEventsAlert.getAssetType(),
                newsEventsAlert.getSymbol(),
                newsEventsAlert.getLastUpdatedDateTime(), newsEventsAlert.getAlertId(),
                titleDesc, condDesc, listDesc, detailDesc, false, newsEventsAlert.getEditable());
    }

    /**
     * Private so instances come only from the two factories or the parcel creator, which keep
     * alertType consistent with the non-null alert.
     */
    private AlertDetailsModel(
            AlertType alertType,
            PriceAlert priceAlert,
            NewsEventsAlert newsEventsAlert,
            PriceAlertStatusType status,
            AssetType assetType,
            String symbol,
            Date lastUpdatedDateTime,
            long alertId,
            String symbolDescription,
            String alertDescription,
            String listDescription,
            String detailDescription,
            boolean multileg,
            boolean editable) {
        this.alertType = alertType;
        this.priceAlert = priceAlert;
        this.newsEventsAlert = newsEventsAlert;
        this.status = status;
        this.assetType = assetType;
        this.symbol = symbol;
        this.lastUpdatedDateTime = lastUpdatedDateTime;
        this.alertId = alertId;
        this.symbolDescription = symbolDescription;
        this.alertDescription = alertDescription;
        this.listDescription = listDescription;
        this.detailDescription = detailDescription;
        this.multileg = multileg;
        this.editable = editable;
    }

    // Helper to get the alert type label
    public static String getAlertTypeLabel(NewsEventsAlert alert) {
        String label = "";
        // A null alert or null type yields an empty string; without an AlertManager the raw enum
        // name stays as the label, otherwise the manager's label replaces it.
        if (alert != null && alert.getAlertType() != null) {
            label = alert.getAlertType().name();
            AlertManager alertManager = Base.getAlertManager();
            if (alertManager != null) {
                label = alertManager.getAlertTypeLabel(alert.getAlertType());
            }
        }
        return label;
    }

    // Helper to get the alert type label for price alerts
    private static String getAlertTypeLabel(PriceAlert alert) {
        String label = "";
        if (alert != null && alert.getAlertField() != null) {
            label = alert.getAlertField().name();
            AlertManager alertManager = Base.getAlertManager();
            if (alertManager != null) {
                // The label also depends on whether the alert is a bracket alert, so one field
                // type can get different labels.
                label = alertManager.getPriceTypeLabel(alert.getAlertField(), alert.getBracketAlert());
            }
        }
        return label;
    }

    // Helper to get the operator type label for price alerts
    private static String getOperatorTypeLabel(PriceAlert alert) {
        String label = "";
        if (alert != null && alert.getOperatorType() != null) {
            // Same fallback as the other label helpers: the operator's enum name unless
            // AlertManager supplies a label.
            label = alert.getOperatorType().name();
            AlertManager alertManager = Base.getAlertManager();
            if (alertManager != null) {
                label = alertManager.getConditionTypeLabel(alert.getOperatorType());
            }
        }
        return label;
    }

    // Helper to get the description for price alerts
    private static String getConditionDescription(PriceAlert alert) {
        // Without an AlertManager this yields raw names, e.g. "HIGH_LOW: " followed by the
        // operator's enum name; a null alert yields ": ".
        return getAlertTypeLabel(alert) + ": " + getOperatorTypeLabel(alert);
    }

    // Helper to get the description for NewsEvents alerts
    public static String getAlertDescription(NewsEventsAlert alert, boolean shouldToLowercase, DescType type) {
        String description = "";

        // type must be non-null, since switching on a null enum throws; the default branch is not
        // reached by the three current constants.
        switch (type) {
            case CONDITION:
                description = alert.getAlertDescription();
                break;
            case LIST:
                description = alert.getShortDescription();
                break;
            case DETAIL:
                description = alert.getLongDescription();
                break;
            default:
                description = alert.getShortDescription();
        }

        // Rating and news condition texts keep their case; other types are lowercased with
        // Locale.US so the result does not depend on the device locale.
        if (shouldToLowercase && type == DescType.CONDITION && alert.getAlertType() != com.bralador.xplat.core.AlertType.RATING && alert.getAlertType() != com.bralador.xplat.core.AlertType.NEWS) {
            description = description.toLowerCase(Locale.US);
        }

        //if alert is not editable, appends a symbol
        if (!description.isEmpty() && !alert.getEditable()) {
            // The asterisk marks a non-editable alert; it is added only to non-empty text, so an
            // empty description stays empty.
            description += "*";
        }
        return description;
    }



    @Override public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        // Enums are written by ordinal, so alertType, status and assetType must be non-null here,
        // as must lastUpdatedDateTime, whose epoch milliseconds are written.
        out.writeInt(alertType.ordinal());
        // The presence byte tells the reader whether a Parcelable follows; the reader treats
        // exactly 1 as present.
        out.writeByte((byte) (priceAlert != null ? 1 : 0));
        if (priceAlert != null) {
            out.writeParcelable(priceAlert, flags);
        }
        out.writeByte((byte) (newsEventsAlert == null ? 0 : 1));
        if (newsEventsAlert != null) {
            out.writeParcelable(newsEventsAlert, flags);
        }

        out.writeInt(status.ordinal());
        out.writeInt(assetType.ordinal());
        out.writeString(symbol);
        out.writeLong(lastUpdatedDateTime.getTime());
        out.writeLong(alertId);
        out.writeString(symbolDescription);
        out.writeString(alertDescription);
        out.writeString(listDescription);
        out.writeString(detailDescription);
        out.writeInt(multileg ? 1 : 0);
        out.writeInt(editable ? 1 : 0);
    }

    public static final Parcelable.Creator<AlertDetailsModel> CREATOR
            = new Parcelable.Creator<AlertDetailsModel>() {
        public AlertDetailsModel createFromParcel(Parcel in) {
            AlertType alertType;
            PriceAlert priceAlert;
            NewsEventsAlert newsEventsAlert;
            PriceAlertStatusType status;
            AssetType assetType;
            Date lastUpdatedDateTime;
            String symbolDescription, alertDescription, listDescription, detailDescription, symbol;
            long alertId;
            boolean multileg;
            boolean editable;

            // Reads must follow the write order exactly; any field added to writeToParcel needs a
            // read at the same position here.
            alertType = AlertType.values()[in.readInt()];


            // Each alert's own class loader is passed so the nested Parcelable's class can be
            // resolved while reading.
            priceAlert = in.readByte() == 1 ? (PriceAlert) in.readParcelable(PriceAlert.class.getClassLoader()) : null;
            newsEventsAlert = in.readByte() == 1 ? (NewsEventsAlert) in.readParcelable(NewsEventsAlert.class.getClassLoader()) : null;

            status = PriceAlertStatusType.values()[in.readInt()];
            assetType = AssetType.values()[in.readInt()];
            symbol = in.readString();
            // Rebuilds the timestamp from the epoch milliseconds written earlier.
            lastUpdatedDateTime = new Date(in.readLong());
            alertId = in.readLong();
            symbolDescription = in.readString();
            alertDescription = in.readString();
            listDescription = in.readString();
            detailDescription = in.readString();
            multileg = in.readByte() == 0 ? false : true;
            editable = in.readByte() == 0 ? false : true;

            return new AlertDetailsModel(alertType, priceAlert, newsEventsAlert,
                    status, assetType, symbol, lastUpdatedDateTime, alertId,
                    symbolDescription, alertDescription, listDescription, detailDescription,
                    multileg, editable);
        }

        public AlertDetailsModel[] newArray(int size) {
            // Required by the Creator contract for arrays of parcelled models; entries start null.
            return new AlertDetailsModel[size];
        }
    };
}
