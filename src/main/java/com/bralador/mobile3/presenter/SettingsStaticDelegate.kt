/*
 * Wraps static helpers for config, logging and coroutine dispatchers as open members. Presenters
 * call these instead of the statics, so a subclass can override any of them. Each one forwards to
 * its static without changing it.
 */
package com.bralador.mobile3.presenter

import android.content.Context
import com.bralador.mobile.util.TDALog
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.XplatCoreLib
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Suppress("UNUSED")
open class SettingsStaticDelegate {
    // helper functions
    open fun getXplatConfigFile(newValue: String) = Utils.getXplatConfigFile(newValue)
    open fun getXplatConfigFileAlertOverride(newValue: String) = Utils.getXplatConfigFileAlertOverride(newValue)
    open fun getXplatConfigFilePaperfreeOverride(newValue: String) = Utils.getXplatConfigFilePaperfreeOverride(newValue)
    open fun setConfiguration(context: Context, configResId: Int) = XplatCoreLib.setConfiguration(context, configResId)

    /**
     * This is a getter, so every read returns the current Dispatchers.IO unless a subclass
     * overrides it.
     */
    open val IODispatcher: CoroutineDispatcher get() = Dispatchers.IO
    open val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
    open fun log(tag: String, message: String) = TDALog.d(tag, message)
}
