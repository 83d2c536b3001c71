/*
 * Wraps static calls to AccountSettings and the global settings manager in open methods, so a
 * subclass can replace how column sort and boolean settings are stored.
 */
package com.bralador.mobile3.presenter.accounts

import com.bralador.mobile.Base
import com.bralador.mobile3.settings.AccountSettings

open class PositionsXrayDelegate {

    open fun setColumnSort(columnFactoryType: String, index: Int, direction: Int) {
        AccountSettings.setColumnSort(columnFactoryType, index, direction)
    }

    open fun getBooleanSetting(key: String, defaultValue: Boolean): Boolean {
        return Base.getSettingsManager().getBooleanSetting(key, defaultValue, false)
    }

    open fun putBooleanSetting(key: String, value: Boolean) {
        Base.getSettingsManager().putBooleanSetting(key, value, false)
    }
}
