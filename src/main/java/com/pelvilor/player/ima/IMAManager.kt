/*
 * Shows IMA ads around the content that RecountPlayer plays. The constructor builds one ads loader
 * bound to the given container, and requestAds sends a tag whose progress provider reads the
 * player's position. Each loaded ads manager reports to both this class and the fragment, and it
 * is started when LOADED arrives. Ad events set the public flags isAdDisplayed, isAdLoading and
 * allAdsCompleted. Lifecycle calls pause or resume only an ad that is showing, and onDestroy
 * signals that content is complete and releases the loader, request and manager.
 */
package com.pelvilor.player.ima

import android.content.Context
import android.view.ViewGroup

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.videodetails.VideoDetailsFragment

class IMAManager(
    context: Context,
    adContainer: ViewGroup,
    videoDetailsFragment: VideoDetailsFragment
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private val imaSDKFactory: ImaSdkFactory = ImaSdkFactory.getInstance()

    private val player = RecountPlayer.getInstance(context)

    private var adsLoader: AdsLoader? = null
    private var adsRequest: AdsRequest? = null
    private var adsManager: AdsManager? = null

    /**
     * Set true on CONTENT_PAUSE_REQUESTED and false on CONTENT_RESUME_REQUESTED or any ad error;
     * while true, the progress provider reports not-ready.
     */
    var isAdDisplayed = false
    /**
     * True from AD_BUFFERING until the next CONTENT_PAUSE_REQUESTED or ad error.
     */
    var isAdLoading = false
    /**
     * Set by ALL_ADS_COMPLETED and never reset in this class.
     */
    var allAdsCompleted = false

    init {
        val imaSdkSettings = imaSDKFactory.createImaSdkSettings()
        val adDisplayContainer = imaSDKFactory.createAdDisplayContainer()
        adDisplayContainer.adContainer = adContainer
        adsLoader = imaSDKFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer)
        // One loader serves every requestAds call. Each loaded manager is stored, and a later one
        // destroys and replaces the earlier one.
        adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent ->
            val adsManager = adsManagerLoadedEvent.adsManager
            // The fragment and this class both listen, so the fragment sees the same events that
            // drive the flags here.
            adsManager.addAdEventListener(videoDetailsFragment)
            adsManager.addAdErrorListener(videoDetailsFragment)
            adsManager.addAdEventListener(this@IMAManager)
            adsManager.addAdErrorListener(this@IMAManager)
            adsManager.init()
            this@IMAManager.adsManager?.destroy()
            this@IMAManager.adsManager = adsManager
        }
    }

    fun requestAds(adTag: String) {
        val request = imaSDKFactory.createAdsRequest()
        request.adTagUrl = adTag
        // Content position is not reported while an ad plays or before the content duration is known
        request.contentProgressProvider = ContentProgressProvider {
            // For example, before content is prepared the duration is 0, so IMA gets
            // VIDEO_TIME_NOT_READY rather than a 0 of 0 update.
            if (isAdDisplayed || player.duration <= 0L) {
                return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            VideoProgressUpdate(player.currentPosition, player.duration)
        }
        adsLoader?.requestAds(request)
        // Kept only so onDestroy can detach its progress provider.
        adsRequest = request
    }

    fun onVideoCompleted() {
        // Tells IMA the content has ended, so ads scheduled after the content can play.
        adsLoader?.contentComplete()
    }

    fun onResumeFragment() {
        if (adsManager != null && isAdDisplayed) {
            adsManager?.resume()
        }
    }

    fun onPauseFragment() {
        if (adsManager != null && isAdDisplayed) {
            adsManager?.pause()
        }
    }

    fun onDestroy() {
        // Completion is signalled before the loader is dropped; afterwards requestAds and
        // onVideoCompleted do nothing because the loader is null.
        adsLoader?.contentComplete()
        adsLoader = null

        adsRequest?.contentProgressProvider = null
        adsRequest = null

        adsManager?.destroy()
        adsManager = null
    }

    override fun onAdEvent(adEvent: AdEvent?) {
        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                // Starts whichever manager is stored when the event arrives.
                adsManager?.start()
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                isAdDisplayed = true
                isAdLoading = false
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                isAdDisplayed = false
            }
            AdEvent.AdEventType.AD_BUFFERING -> {
                isAdLoading = true
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                allAdsCompleted = true
            }
            else -> {}
        }
    }

    /**
     * Any ad error clears both flags, so the fragment lifecycle calls stop pausing or resuming the
     * manager.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent?) {
        isAdDisplayed = false
        isAdLoading = false
    }
}
