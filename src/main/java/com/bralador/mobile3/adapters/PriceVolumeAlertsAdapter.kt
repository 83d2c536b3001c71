/*
 * Supplies list rows for a list of price alerts through the data hooks it overrides from
 * BaseAlertsListAdapter. setData replaces the held alerts and triggers a redraw. getDataItemView
 * inflates or reuses a row, sets its background, and fills the symbol line, short description and
 * timestamp. setFormattedPrice builds the symbol line from the alert description, plus the current
 * value of the watched field read from the symbol's quote. That value is added only for active,
 * single-leg alerts on quotable, unexpired assets.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.model.Quote
import com.bralador.mobile.model.Symbol
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.alerts.CreatePriceAlertFragment
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.AssetType
import com.bralador.xplat.core.PriceAlert
import com.bralador.xplat.core.PriceAlertFieldType
import com.bralador.xplat.core.PriceAlertStatusType

import java.util.Locale

class PriceVolumeAlertsAdapter(context: Context, shouldShowQuoteDisclaimer: Boolean) : BaseAlertsListAdapter<PriceAlert>(context, shouldShowQuoteDisclaimer) {

    /**
     * View ids resolved into a ViewHolder; both getDataItemView and setFormattedPrice resolve the
     * same array on the same row.
     */
    private val mViewIds: IntArray = intArrayOf(
            R.id.alert_symbol,
            R.id.alert_price,
            R.id.alert_timestamp)

    private var alertsList: ArrayList<PriceAlert> = arrayListOf()

    /**
     * Compared with each row's alertId on every bind, so the matching row stays highlighted for as
     * long as this value is kept.
     */
    var highlightAlertWithIdOnLoad: Long = 0

    override fun getDataSize(): Int {
        return alertsList.size
    }

    /**
     * A null list just empties the adapter; the elements are copied into alertsList, so later
     * changes to the caller's list are not seen until setData runs again.
     */
    fun setData(priceAlerts: List<PriceAlert>?) {
        this.alertsList.clear();
        priceAlerts?.let {
            this.alertsList.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getDataItem(position: Int): PriceAlert {
        return alertsList[position]
    }

    /**
     * The row id is the alert's own id, not its position.
     */
    override fun getDataItemId(position: Int): Long {
        return getDataItem(position).alertId
    }

    override fun getDataItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alert, parent, false)
        }

        val alert: PriceAlert = getDataItem(position)

        // Both branches set the background because a recycled convertView may still carry the
        // highlight from another alert.
        if (highlightAlertWithIdOnLoad == alert.alertId) {
            convertView!!.setBackgroundResource(R.color.highlightedAlertBackground)
        } else {
            convertView!!.setBackgroundResource(R.color.secondaryViewGroupBackground)
        }

        val holder: ViewHolder = ViewHolder.resolveViewHolder(convertView, *mViewIds)
        val symbol: Symbol = Symbol.createSymbol(alert.symbol)
        val quote: Quote? = symbol.quote
        // Writes the R.id.alert_symbol text; the remaining fields are filled below.
        setFormattedPrice(alert, quote, convertView)

        holder.setTextViewText(R.id.alert_price, alert.shortDescription)

        // Format the date
        holder.setTextViewText(R.id.alert_timestamp,
            Format.formatTimeStampWithAMPM(alert.lastUpdatedDateTime, Format.DF_DATE_MINUTE_AMPM_ET))

        // Tag informations
        convertView.setTag(R.id.TAG_ITEM_TYPE, alert.symbol)
        // The symbol and position are stored on the row view so code holding only the view can map
        // it back to its alert.
        convertView.setTag(R.id.TAG_POSITION, position)

        return convertView
    }

    fun setFormattedPrice(priceAlert: PriceAlert, quote: Quote?, convertView: View) {
        var alertDescription: String = priceAlert.alertDescription

        // Non-editable alerts are marked by appending " *" to the description.
        if (!priceAlert.editable) {
            alertDescription += " *" // non-editable alerts get an asterisk
        }

        val holder = ViewHolder.resolveViewHolder(convertView, *mViewIds)
        var alertFieldPrice = ""

        // Only when every condition holds is a current-value suffix built; otherwise
        // alertFieldPrice stays empty and the line shows the description alone.
        if (priceAlert.status === PriceAlertStatusType.ACTIVE
                && !priceAlert.multileg
                && CreatePriceAlertFragment.isQuotesSupported(priceAlert.getAssetType())
                && priceAlert.alertField !== PriceAlertFieldType.IMPL_VOL
                && priceAlert.alertField !== PriceAlertFieldType.SIZZLE_IDX
                && !isExpiredOption(priceAlert)) {

            val alertField: PriceAlertFieldType = priceAlert.alertField
            var alertFieldName = getAlertFieldName(alertField)
            val alertFieldFormattedPrice = getPriceForAlertField(priceAlert.alertField, quote)
            // For example, a BID alert yields "  (Bid" + " <formatted bid>" + ")", because
            // getPriceForAlertField supplies its own leading space.
            alertFieldPrice = "  (" + alertFieldName + alertFieldFormattedPrice + ")"
        }

        // Option alerts use a smaller style for the description than other asset types; the suffix
        // style is the same for both.
        holder.setTextViewText(R.id.alert_symbol, if ((priceAlert.getAssetType() === AssetType.OPTION)) Utils.simpleFormatWithTextApperances(context, "%1 %2",
                arrayOf(alertDescription, alertFieldPrice),
                intArrayOf(
                        R.style.Body1SubHeadText_Primary,
                        R.style.Body2Text_Secondary)
        ) else Utils.simpleFormatWithTextApperances(context, "%1 %2",
                arrayOf(alertDescription, alertFieldPrice),
                intArrayOf(
                        R.style.Header6Text_Primary,
                        R.style.Body2Text_Secondary)
        ))

    }

    private fun isExpiredOption(priceAlert: PriceAlert): Boolean {
        return priceAlert.getAssetType() === AssetType.OPTION && Symbol.isExpiredOption(priceAlert.symbol)
    }

    /**
     * Three fields have fixed labels; any other enum name is capitalised, so MARK becomes "Mark"
     * and LAST becomes "Last".
     */
    private fun getAlertFieldName(alertFieldType: PriceAlertFieldType): String {
        var alertFieldName = ""

        if (alertFieldType === PriceAlertFieldType.VOLUME_INCREASE) {
            alertFieldName = VOLUME_INCREASE_NAME
        } else if (alertFieldType === PriceAlertFieldType.LAST_OFF_CLOSE) {
            alertFieldName = LAST_OFF_CLOSE_NAME
        } else if (alertFieldType === PriceAlertFieldType.HIGH_LOW) {
            alertFieldName = HIGH_LOW_NAME
        } else {
            alertFieldName = alertFieldType.name.substring(0, 1).uppercase(Locale.US) + alertFieldType.name.substring(1).lowercase(Locale.US)
        }

        return alertFieldName
    }

    /**
     * Returns the value with a leading space, or "" when the quote is null or the field has no
     * mapping.
     */
    private fun getPriceForAlertField(alertFieldType: PriceAlertFieldType, quote: Quote?): String {
        if (quote == null) {
            return ""
        }

        var price = 0.00

        if (alertFieldType === PriceAlertFieldType.ASK) {
            price = quote.ask
        } else if (alertFieldType === PriceAlertFieldType.BID) {
            price = quote.bid
        } else if (alertFieldType === PriceAlertFieldType.MARK) {
            price = quote.mark
        } else if (alertFieldType === PriceAlertFieldType.LAST) {
            price = quote.last
        } else if (alertFieldType === PriceAlertFieldType.CLOSE) {
            price = quote.close
        } else if (alertFieldType === PriceAlertFieldType.LAST_OFF_CLOSE) {
            return " " + Format.formatChangePct(quote.changePercent, true)
        } else if (alertFieldType === PriceAlertFieldType.DELTA) {
            // Delta exists only on option quotes, so the quote is cast to Quote.Option here.
            return " " + Format.formatPrice((quote as Quote.Option).delta)
        } else if (alertFieldType === PriceAlertFieldType.VOLUME_INCREASE) {
            return " " + Format.volumeFormat(quote.volume)
        } else if (alertFieldType === PriceAlertFieldType.HIGH_LOW) {
            val low = Format.formatNumberSelf(quote.yearLow)
            val high = Format.formatNumberSelf(quote.yearHigh)
            // The 52-week range is shown as low then high, e.g. " <low> - <high>".
            return " $low - $high"
        } else {
            return ""
        }

        // ASK, BID, MARK, LAST and CLOSE fall through to this shared formatting of the selected
        // price.
        return " " + Format.formatNumber(price, price)
    }

    private companion object {
        private const val VOLUME_INCREASE_NAME: String = "Volume"
        private const val LAST_OFF_CLOSE_NAME: String = "% chg"
        private const val HIGH_LOW_NAME: String = "52-week range"
    }
}
