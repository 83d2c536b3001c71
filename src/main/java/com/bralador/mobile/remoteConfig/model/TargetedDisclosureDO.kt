package com.bralador.mobile.remoteConfig.model

import com.bralador.mobile.model.DataModel

/**
 * Info for a targeted disclosure. Used to determine if the disclosure should be shown for a
 * specific symbol and show the specific disclosure text
 */
@DataModel
data class TargetedDisclosureDO(
    val cusips: List<String> = listOf(),
    val text: String = "",
    val title: String = "",
    val enabled: Boolean = true
)
