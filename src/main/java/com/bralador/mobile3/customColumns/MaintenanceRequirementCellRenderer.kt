/*
 * Shows a position's maintenance requirement and uses the same value for comparison; no streamer
 * fields are assigned here, and neither method checks for a quote.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Format

class MaintenanceRequirementCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {
    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        (view as TextView).text = Format.formatNumberSelf(position.maintenanceRequirement)
    }

    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return position.maintenanceRequirement
    }
}
