/*
 * Hosts one campaign page per activity instance, reading its URL from the EXTRA_URL extra and its
 * look from VelvaTro.Campaign. onCreate sets the theme before super.onCreate, builds the action
 * bar and registers the six JavaScript bridges; only then does it load the URL, so the first page
 * already sees them. The failed flag links the error callback to onPageFinished, and retry clears
 * it. The create callback fires right after the load is issued, and the destroy callback runs
 * before the WebView is destroyed.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.R
import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows a campaign page: an action bar with back and the page title, a progress bar while it
 * loads, and an error page with retry when it cannot load. The page talks to the app through the
 * Link*Listener bridges; the create and destroy callbacks get the campaign URL.
 */
class CampaignWebviewActivity : Activity() {
    companion object {
        const val EXTRA_URL = "campaign_url"
    }

    private lateinit var webView: WebView
    private lateinit var errorView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var title: TextView
    /**
     * Set by onReceivedError and read in onPageFinished, which also runs after a failed load, so
     * the error page is not hidden again.
     */
    private var failed = false
    /**
     * This is a getter: each use builds a new object, and a missing extra gives an empty URL.
     */
    private val properties get() = CampaignCallbackProperties().setCampaignUrl(intent.getStringExtra(EXTRA_URL) ?: "")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        val night = VelvaTro.Campaign.nightMode
        setTheme(if (night) R.style.Theme_VelvaTroWebThemeNight else R.style.Theme_VelvaTroWebTheme)
        super.onCreate(savedInstanceState)
        requestedOrientation = if (VelvaTro.Campaign.screenOrientationAll) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.webview_velvatro)

        // The !! calls require webview_velvatro, together with the inflated action bar, to contain
        // every id looked up here.
        val bar = findViewById<ViewGroup>(R.id.velvatroActionBar)!!
        LayoutInflater.from(this).inflate(if (night) R.layout.actionbar_night_velvatro else R.layout.actionbar_velvatro, bar, true)
        title = findViewById(R.id.tvTitle)!!
        title.text = VelvaTro.Campaign.initTitle
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, VelvaTro.Campaign.titleSize.toFloat())
        findViewById<View>(R.id.titleBack)!!.setOnClickListener { onBackPressed() }

        progressBar = findViewById(R.id.progressBar)!!
        errorView = findViewById(R.id.errorView)!!
        webView = findViewById(R.id.webView)!!
        // Clearing the flag before reload lets a successful reload show the page again in
        // onPageFinished.
        findViewById<View>(R.id.retryBtn)!!.setOnClickListener {
            failed = false
            webView.reload()
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The page reaches each bridge by its name, for example velvatroShare.postMessage(text).
        // Each bridge gets this activity as its Context.
        webView.addJavascriptInterface(LinkLoginListener(this), "velvatroLogin")
        webView.addJavascriptInterface(LinkRegisterListener(this), "velvatroRegister")
        webView.addJavascriptInterface(LinkPointsListener(this), "velvatroPoints")
        webView.addJavascriptInterface(LinkRedirectListener(this), "velvatroRedirect")
        webView.addJavascriptInterface(LinkShareListener(this), "velvatroShare")
        webView.addJavascriptInterface(LinkEventListener(this), "velvatroEvent")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // Progress runs from 0 to 100, and the bar hides at 100.
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // A null or empty title keeps the current text, which at first is initTitle.
                if (!pageTitle.isNullOrEmpty()) title.text = pageTitle
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
                showError(failed)
            }

            // The main frame's errors on every level (the request overload only exists from API 23).
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                failed = true
                showError(true)
            }
        }
        webView.loadUrl(properties.campaignUrl)
        VelvaTro.campaignCreateCallback?.onSuccess(this, properties)
    }

    private fun showError(show: Boolean) {
        errorView.visibility = if (show) View.VISIBLE else View.GONE
        webView.visibility = if (show) View.GONE else View.VISIBLE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the page history and leaves the activity only when there is none.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        VelvaTro.campaignDestroyCallback?.onSuccess(this, properties)
        webView.destroy()
        super.onDestroy()
    }
}
