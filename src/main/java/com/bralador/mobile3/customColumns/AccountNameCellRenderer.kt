/*
 * Shows the account's display name for a position row in a text cell and returns that same name as
 * the sort key, so row order matches the visible text.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.ApismPositions.ApismPosition

class AccountNameCellRenderer : CellRenderer<ApismPosition>() {
    override fun updateCellView(position: ApismPosition, view: View) {
        (view as TextView).text = position.account.displayName
    }

    override fun getComparisonValue(position: ApismPosition): Any {
        return position.account.displayName
    }
}
