/*
 * Fragment that shows a content-server page in a WebView. newInstance stores a URL id and an
 * optional title in the arguments. onViewCreated resolves the id to a URL through the content
 * server API, applies dark mode and web settings, installs a client that drives the progress bar
 * and the error view, then loads the page. onActivityCreated sets the toolbar flags and the title.
 * Tapped links never load inside the WebView, and the WebView is destroyed together with the
 * fragment's view.
 */
package com.bralador.mobile3.presenter.checking

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewFeature
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.util.DarkModeUtils
import com.bralador.mobile3.util.WebViewUtils

class WebViewFragment: NewBaseFragment<WebViewPresenter>(), WebViewContract.View {

    /**
     * These base view callbacks are left empty because the screen tracks no login, message,
     * loading or error state through the presenter.
     */
    override fun updateViewLoginState(state: Boolean) {
    }

    override fun updateViewMessageCount() {
    }

    override fun displayErrorState() {
    }

    override fun displayLoadingState() {
    }

    override fun onUnload() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        //Inflate the view for this screen and return it.
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context nothing is configured or loaded, and the screen stays blank.
        context?.let { context ->
            val webView = requireView().findViewById<WebView>(R.id.webView_content)
            DarkModeUtils.turnOnDarkModeForWebViewIfEnabled(context, webView.settings)

            // The background color is applied only when the FORCE_DARK feature is supported and
            // dark mode is enabled.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                val darkModeContext = this@WebViewFragment.context ?: return
                if(DarkModeUtils.isDarkModeEnabled(darkModeContext)) {
                    webView.setBackgroundColor(
                        ContextCompat.getColor(webView.context, R.color.definitionsViewBackground))
                }
            }

            WebViewUtils.giveAllPowerWebView(webView)

            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // A load error of the main page hides the page and progress bar and shows the
                    // error message view; a failed sub-resource leaves the page shown.
                    if (request?.isForMainFrame == true) {
                        onError()
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Looked up on each callback rather than cached, so each lookup depends on the
                    // fragment's view still existing.
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.fragment_progress_bar)
                    progressBar?.visibility = View.VISIBLE
                }
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.fragment_progress_bar)
                    progressBar?.visibility = View.GONE
                }


                // Returning true for every request keeps the WebView on its first page; https
                // links open in an external app, and any other scheme, for example an http link,
                // is dropped.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url?.toString()
                    if(url?.startsWith("https://") == true) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    return true
                }
            }

            // A missing URL id argument is passed on as an empty string.
            val contentServerUrlData = ApiFactory.getInstance().contentServerApi.getContentServerUrlData(arguments?.getString(URL_ID, ""))
            webView.loadUrl(contentServerUrlData)
        }
    }

    /**
     * Shows the error message in place of the page and the progress bar; each view is hidden or
     * shown only if the layout contains it.
     */
    private fun onError() {
        activity?.window?.apply {
            // Assigning rather than adding replaces any other system UI flags on the decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        val webView = requireView().findViewById<WebView>(R.id.webView_content)
        if (webView != null) {
            webView.visibility = View.GONE
        }

        val progressBar = requireView().findViewById<ProgressBar>(R.id.fragment_progress_bar)
        if (progressBar != null) {
            progressBar.visibility = View.GONE
        }

        val errorView = requireView().findViewById<LinearLayout>(R.id.error_message)

        if (errorView != null) {
            errorView.visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbar()
    }

    private fun updateToolbar() {
        // Requires the host to be an ActionBarActivity; any other host makes this cast throw.
        val actionBarActivity = activity as ActionBarActivity
        // Raw display flag values of the app action bar
        actionBarActivity.appActionBar.removeDisplayFlags(1024)
        actionBarActivity.appActionBar.addDisplayFlags(1)
        val title = arguments?.getString(TITLE_ID)
        // Without a title argument the activity keeps its current title.
        if (title != null) {
            actionBarActivity.title = title
        }
    }

    override fun initPresenter() {
        presenter = WebViewPresenter()
    }

    companion object {
        const val URL_ID = "WebView_Url"
        const val TITLE_ID = "WebView_Title"
        val TAG: String = WebViewFragment::class.java.simpleName

        /**
         * The title is stored only when non-null, which is why updateToolbar checks for a missing
         * title.
         */
        fun newInstance(urlId: String, title: String?): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString(URL_ID, urlId)
            title?.let {
                bundle.putString(TITLE_ID, it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        // Runs before super so the WebView is still reachable through view when it is destroyed.
        view?.findViewById<WebView>(R.id.webView_content)?.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
