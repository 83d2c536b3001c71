/*
 * Subclasses supply the data count, items, ids and row views, and this base class adds one
 * optional disclaimer row after them. With the disclaimer on and data present, getCount reports
 * the data size plus one, and the disclaimer sits at index getDataSize(), so it is always the last
 * row. Every public callback first checks for that index and only then hands a data position to
 * the abstract methods.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bralador.mobile3.R

/**
 * Adapter addresses rendering quote disclaimer text for some alerts lists
 * and implements conditional translation of positions and ids accordingly.
 * Which list should be populated by data of DATA_TYPE list items and
 * how should those items be rendered are implemented via abstract methods.
 *
 * @param <DATA_TYPE> actual type of data this adapter handles
 */
abstract class BaseAlertsListAdapter<DATA_TYPE> internal constructor(internal var context: Context, private val shouldShowQuoteDisclaimer: Boolean) : BaseAdapter() {
    /**
     * Set once from the constructor's context and used to inflate the disclaimer row.
     */
    internal var inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(this.context)
    }

    internal abstract fun getDataSize(): Int

    /**
     * Recomputed on each read, so it follows the current data size. With three data rows the
     * disclaimer is at index 3.
     */
    private val quoteDisclaimerPosition: Int
        get() = getDataSize()

    /**
     * The count has to cover every value getItemViewType can return, so that recycled disclaimer
     * views are kept apart from data views.
     */
    override fun getViewTypeCount(): Int {
        return if (shouldShowQuoteDisclaimer) VIEW_TYPE_COUNT_STANDARD_PLUS_DISCLAIMER else VIEW_TYPE_COUNT_STANDARD
    }

    override fun getItemViewType(position: Int): Int {
        // With empty data this index is 0, but getCount is then 0, so the disclaimer position is
        // never requested.
        return if (shouldShowQuoteDisclaimer && position == quoteDisclaimerPosition) QUOTE_DISCLAIMER_VIEW_TYPE else STANDARD_VIEW_TYPE
    }

    override fun getCount(): Int {
        // The disclaimer is added only when there is at least one data row. An empty list shows no
        // rows at all, not a lone disclaimer.
        return if (shouldShowQuoteDisclaimer && getDataSize() > 0) {
            getDataSize() + 1
        } else {
            getDataSize()
        }
    }

    /**
     * Callers never pass the disclaimer index, and getCount exposes no position past it, so every
     * position reaching this method is below the disclaimer and comes back unchanged.
     */
    private fun translatePosition(position: Int): Int {
        return if (position >= quoteDisclaimerPosition) {
            position - 1
        } else {
            position
        }
    }

    override fun getItem(position: Int): DATA_TYPE? {
        return if (shouldShowQuoteDisclaimer) {
            // The disclaimer row has no data item, so null is returned here and id 0 in getItemId.
            if (position == quoteDisclaimerPosition) {
                null
            } else getDataItem(translatePosition(position))
        } else {
            getDataItem(position)
        }
    }

    internal abstract fun getDataItem(position: Int): DATA_TYPE

    override fun getItemId(position: Int): Long {
        return if (shouldShowQuoteDisclaimer) {
            if (position == quoteDisclaimerPosition) {
                0
            } else getDataItemId(translatePosition(position))
        } else {
            getDataItemId(position)
        }
    }

    internal abstract fun getDataItemId(position: Int): Long

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertViewLocal: View? = convertView
        if (getItemViewType(position) == QUOTE_DISCLAIMER_VIEW_TYPE) {
            // A non-null convertView for this type is already a disclaimer layout because view
            // types are separated, so it is reused as is.
            if (convertViewLocal == null) {
                convertViewLocal = inflater.inflate(R.layout.item_alert_quote_disclaimer, parent, false)
            }
        } else {
            if (shouldShowQuoteDisclaimer) {
                // Data rows pass convertView straight to the subclass, which decides whether to
                // reuse it.
                convertViewLocal = getDataItemView(translatePosition(position), convertViewLocal, parent)
            } else {
                convertViewLocal = getDataItemView(position, convertViewLocal, parent)
            }
        }
        return convertViewLocal
    }

    internal abstract fun getDataItemView(position: Int, convertView: View?, parent: ViewGroup): View?

    companion object {

        // View type values must lie between 0 and getViewTypeCount() - 1. These two stay within
        // range for the two-type count.
        private val STANDARD_VIEW_TYPE = 0
        private val QUOTE_DISCLAIMER_VIEW_TYPE = 1

        private val VIEW_TYPE_COUNT_STANDARD = 1 // only STANDARD type
        private val VIEW_TYPE_COUNT_STANDARD_PLUS_DISCLAIMER = 2 // STANDARD and QUOTE_DISCLAIMER
    }
}/**
 * @param shouldShowQuoteDisclaimer should quote disclaimer element be rendered
 */
