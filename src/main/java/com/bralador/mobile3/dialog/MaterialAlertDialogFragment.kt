package com.bralador.mobile3.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewFeature
import com.bralador.mobile3.R
import com.bralador.mobile3.util.DarkModeUtils

class MaterialAlertDialogFragment: AppCompatDialogFragment() {
  /**
   * Set by newInstance, or by onAttach when the fragment is recreated without it. Reading a
   * lateinit property before it is assigned throws, so any button or dismiss callback needs this
   * assigned first.
   */
  lateinit var listener: MaterialAlertDialogListener


  companion object {
    private const val BUNDLE_KEY_TITLE = "title"
    private const val BUNDLE_KEY_MESSAGE = "message"
    private const val BUNDLE_KEY_POSITIVE = "positive"
    private const val BUNDLE_KEY_NEGATIVE = "negative"
    private const val BUNDLE_KEY_NEUTRAL = "neutral"

    /**
     * Texts go into the arguments bundle under the BUNDLE_KEY_* keys, and onCreateDialog reads
     * them back from there. Null negative or neutral text leaves that button out of the dialog.
     */
    fun newInstance(
            titleText: String?,
            messageText: String?,
            positiveButtonText: String,
            negativeButtonText: String? = null,
            neutralButtonText: String? = null,
            listener: MaterialAlertDialogListener
    ) : MaterialAlertDialogFragment {
      val f = MaterialAlertDialogFragment().apply {
        this.listener = listener
      }
      val args = Bundle().apply {
        putString(BUNDLE_KEY_TITLE, titleText)
        putString(BUNDLE_KEY_MESSAGE, messageText)
        putString(BUNDLE_KEY_POSITIVE, positiveButtonText)
        putString(BUNDLE_KEY_NEGATIVE, negativeButtonText)
        putString(BUNDLE_KEY_NEUTRAL, neutralButtonText)
      }
      f.arguments = args

      return f
    }

    fun showWebViewAlertDialog(
        context: Context,
        url: String,
        onNegativeButtonClick: () -> Unit,
        onPositiveButtonClick: () -> Unit,
        @ColorRes webViewBackgroundColor: Int,
        @StringRes negativeTextId: Int,
        @StringRes positiveTextId: Int
    ) {
      val view = LayoutInflater.from(context).inflate(
          R.layout.alert_dialog_webview, null, false)
      // Not cancelable, so back and outside touches do nothing. Only the two buttons close the
      // dialog.
      val alertDialog: AlertDialog = AlertDialog.Builder(context, R.style.MaterialDialog_CustomBackground)
          .setTitle("")
          .setView(view)
          .setCancelable(false)
          .setNegativeButton(context.getString(negativeTextId)) { dialog: DialogInterface, _: Int ->
            onNegativeButtonClick.invoke()
            dialog.dismiss()
          }
          .setPositiveButton(context.getString(positiveTextId)) { _: DialogInterface?, _: Int ->
            onPositiveButtonClick.invoke()
          }
          .create()
      // Lookups may return null, so every use is null-safe. If the web view is missing, the
      // settings lookup below returns early and the dialog is never shown.
      val webView = view.findViewById<WebView>(R.id.alert_webview)
      val bar = view.findViewById<ProgressBar>(R.id.alert_progress)
      val errorMessage = view.findViewById<TextView>(R.id.alert_error)
      // custom client that shows loading progress and an error message when loading fails
      webView?.apply {
        webViewClient = object : WebViewClient() {
          override fun onReceivedError(
              view: WebView?,
              request: WebResourceRequest?,
              error: WebResourceError?
          ) {
            // This overload reports errors for any request, so only a failed main page swaps the
            // page for the error text.
            if (request?.isForMainFrame == true) {
              onError()
            }
          }
          override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The bar stays visible from page start until onPageFinished or onError hides it.
            bar?.visibility = View.VISIBLE
          }

          override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            bar?.visibility = View.GONE
          }

          private fun onError() {
            webView?.visibility = View.GONE
            bar?.visibility = View.GONE
            errorMessage?.visibility = View.VISIBLE
          }
        }
      }

      // this turns on dark mode for web views if android's dark mode settings are turned on
      DarkModeUtils.turnOnDarkModeForWebViewIfEnabled(context, webView?.settings ?: return)

      // sets the web view background color when force dark strategy is supported
      if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
        webView?.setBackgroundColor(ContextCompat.getColor(context, webViewBackgroundColor))
      }

      // Loading happens only after the client and dark-mode settings are in place, so the first
      // page start shows the bar and uses those settings.
      webView?.loadUrl(url)

      alertDialog.show()
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A fragment the FragmentManager recreated takes its host as the listener: the parent
    // fragment for a child dialog, else the activity.
    if (!::listener.isInitialized) {
      (parentFragment as? MaterialAlertDialogListener ?: context as? MaterialAlertDialogListener)
          ?.let { listener = it }
    }
  }

  /**
   * Each callback receives the fragment's tag as its key, or "" when the fragment was shown
   * without a tag.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(context, R.style.MaterialDialog)
        .setTitle(arguments?.getString(BUNDLE_KEY_TITLE))
        .setMessage(arguments?.getString(BUNDLE_KEY_MESSAGE))
        .setPositiveButton(arguments?.getString(BUNDLE_KEY_POSITIVE)) { _, _ ->
          listener.onDialogPositiveButtonClicked(tag ?: "")
        }
        .setNegativeButton(arguments?.getString(BUNDLE_KEY_NEGATIVE)) { _, _ ->
          listener.onDialogNegativeButtonClicked(tag ?: "")
        }
        .setNeutralButton(arguments?.getString(BUNDLE_KEY_NEUTRAL)) { _, _ ->
          listener.onDialogNeutralButtonClicked(tag ?: "")
        }
        .setOnDismissListener {
          // Runs after every button click as well, so a listener sees a click followed by a
          // dismiss.
          listener.onDialogDismissed(tag ?: "")
        }
        .create()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // A restored fragment whose host is no listener has none until its host sets one.
    if (::listener.isInitialized) {
      listener.onDialogDismissed(tag ?: "")
    }
  }

  interface MaterialAlertDialogListener {
    fun onDialogPositiveButtonClicked(dialogKey: String)
    fun onDialogNegativeButtonClicked(dialogKey: String)
    fun onDialogNeutralButtonClicked(dialogKey: String)
    fun onDialogDismissed(dialogKey: String)
  }
}
