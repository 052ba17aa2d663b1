/*
 * Gson payload for a newsletter sign-up; source defaults to "Android App".
 */
package com.pelvilor.data.model

import com.google.gson.annotations.SerializedName

data class NewsletterSubscriptionData(
    @SerializedName("email")
    val email: String,
    @SerializedName("source")
    val source: String = "Android App"
)
