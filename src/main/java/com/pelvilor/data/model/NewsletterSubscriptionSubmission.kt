/*
 * Wraps the sign-up data so Gson serialises it under a "data" key.
 */
package com.pelvilor.data.model

import com.google.gson.annotations.SerializedName

data class NewsletterSubscriptionSubmission(
    @SerializedName("data")
    val data: NewsletterSubscriptionData
)
