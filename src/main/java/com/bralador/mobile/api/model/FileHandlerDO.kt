/*
 * Carries a file as base64 text with its type and name.
 */
package com.bralador.mobile.api.model

import com.bralador.mobile.model.DataModel

@DataModel
internal open class FileHandlerDO(val base64: String, val fileType: String, val fileName: String) {
}
