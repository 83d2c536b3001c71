/*
 * Defines the view and presenter contract for a web flow screen. The presenter handles session
 * timeout, PDF, printing and attachment events, and the view opens flows, files and PDFs, shows
 * messages and leaves the flow.
 */
package com.bralador.mobile3.tdax

import com.bralador.mobile3.base.Contract
import java.io.File
import kotlinx.coroutines.Job

interface TDAXWebviewContract : Contract {
    interface View: Contract.View {
        fun openFlow(url: String, postData: String)
        fun openAttachment(file: File, fileType: String)
        fun openPDF(pdfURL: String)
        fun showSessionTimeoutMessage()
        fun showPrivacyMessage()
        fun leaveFlow()
        fun printDocument()
    }

    interface Presenter: Contract.Presenter<Contract.View> {
        fun onSessionTimeout()
        fun onSessionTimeoutMessageAcknowledged()
        fun onDoNotShowDialog()
        /**
         * Returns the coroutine Job that runs the attachment download.
         */
        fun downloadAttachment(jsonString: String, dirPath: String): Job
        fun onPDFReceived(pdfURL: String)
        fun onPrint()
        fun onPrintClicked()
    }
}
