/*
 * A WebChromeClient that shows full-screen custom views such as video over the activity's decor
 * view, logs page console output, and serves new-window requests from page scripts.
 * onShowCustomView saves the current system UI flags, orientation and callback, and
 * onHideCustomView restores them, so the two calls must alternate; both cast context to Activity.
 * onCreateWindow builds a child WebView set up by configureWindowWebViewTransportSettings, whose
 * client sends each navigation to WindowWebViewActivity and whose own chrome client gets no host
 * interface. When a page closes its window, the host, if one is given, is asked to finish.
 */
package com.bralador.xplat.core.util

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bralador.xplat.core.R

/**
 * hostInterface is null for the chrome clients this class creates for child windows;
 * windowActivityTitle is passed on to each child window's WebViewClient.
 */
class WindowWebChromeClient @JvmOverloads constructor(
        val context: Context,
        val hostInterface: WindowWebHostInterface?,
        private val windowActivityTitle: String? = null
) : WebChromeClient() {

    /**
     * shouldFinish is called from onCloseWindow when the page closes the window.
     */
    interface WindowWebHostInterface {
        fun setLoadingCallback(loading: Boolean)
        fun shouldFinish()
    }

    companion object {
        val TAG: String = WindowWebChromeClient::class.java.simpleName
    }

    /**
     * Non-null exactly while a custom view is attached to the decor; getDefaultVideoPoster and
     * onShowCustomView both test it.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null

    /**
     * These are the values of the window settings to reset on back/close
     */
    private var mOriginalSystemUiVisibility: Int = 0
    private var mOriginalOrientation: Int = 0

    /**
     * Returns null unless a custom view is showing, and otherwise decodes a bitmap from the app's
     * resources.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return if (mCustomView == null) {
            null
        } else BitmapFactory.decodeResource(context.resources, 2130837573)

    }

    override fun onHideCustomView() {
        // Precondition: context is an Activity and a custom view is showing, so
        // mCustomViewCallback is non-null when onCustomViewHidden is called below.
        val activity = context as Activity
        val decor = activity.window.decorView as FrameLayout
        decor.removeView(mCustomView)
        // Clearing the field lets the next onShowCustomView attach a view again instead of only
        // hiding.
        mCustomView = null

        // Restores the values captured in onShowCustomView; if no view was ever shown, both are
        // still 0.
        activity.window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
        activity.requestedOrientation = mOriginalOrientation

        mCustomViewCallback!!.onCustomViewHidden()
        mCustomViewCallback = null
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val activity = context as Activity

        // A second show request while a view is up hides the current view and returns without
        // attaching the new one.
        if (mCustomView != null) {
            onHideCustomView()
            return
        }

        mCustomView = view
        // Saved before the flags are changed below so onHideCustomView can put them back.
        mOriginalSystemUiVisibility = activity.window.decorView.systemUiVisibility
        mOriginalOrientation = activity.requestedOrientation
        mCustomViewCallback = callback
        val decor = activity.window.decorView as FrameLayout
        // MATCH_PARENT in both dimensions, so the view covers the whole decor.
        decor.addView(mCustomView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Hides the status and navigation bars and lays content out behind them;
        // SYSTEM_UI_FLAG_IMMERSIVE keeps the navigation bar hidden until the user swipes from an
        // edge.
        val newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        activity.window.decorView.systemUiVisibility = newVis
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Uses the same context, so the child's client can start activities from it.
        val newWindowWebView = WebView(context)

        // Configure all transport settings
        configureWindowWebViewTransportSettings(newWindowWebView)

        // Send the new window object to the original Javascript call
        val webViewTransport = resultMsg.obj as WebView.WebViewTransport
        webViewTransport.webView = newWindowWebView
        // The page's window.open call gets the new WebView only once this message is sent;
        // returning true tells WebView a window was created.
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        hostInterface?.shouldFinish()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // ERROR goes to Log.e, WARNING to Log.w, LOG to Log.v and TIP to Log.i; DEBUG and any
        // other level are not logged.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, consoleMessage.message())
            ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, consoleMessage.message())
            ConsoleMessage.MessageLevel.LOG -> Log.v(TAG, consoleMessage.message())
            ConsoleMessage.MessageLevel.TIP -> Log.i(TAG, consoleMessage.message())
            else -> {}
        }

        // Returning the super result leaves the default handling of the message unchanged.
        return super.onConsoleMessage(consoleMessage)
    }

    // Sets up a WebView created for a new window request
    private fun configureWindowWebViewTransportSettings(windowWebView: WebView) {
        // Set background color to mark for dark mode configurations
        windowWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.systemBackground))

        // Configure window client
        windowWebView.webViewClient = WindowWebViewTransportClient(context, windowActivityTitle)

        // Configure our transport web chrome client
        windowWebView.webChromeClient = WindowWebChromeClient(context, null)

        // Scripts, DOM storage, zoom and multiple windows are on, so the child page can open
        // further windows; file access and access from file URLs are off, while content-provider
        // access is on.
        windowWebView.settings.apply {
            javaScriptEnabled = true
            @Suppress("TooGenericExpression")
            setAllowFileAccess(false)
            allowContentAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false

            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }

        // Turns on remote debugging of WebView contents for the whole process, but only when the
        // app is built debuggable.
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }
}
