package com.pelvilor.data

import com.pelvilor.data.model.NewsletterSubscriptionSubmission
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Basic interface for executing RESTful calls via Retrofit.
 */
interface RecountService {

  /**
   * Relative path resolved against the Retrofit base URL; submission is sent as the request body.
   */
  @POST("newsletters/subscribe")
  suspend fun newsletterSubscription(@Body submission: NewsletterSubscriptionSubmission)
}
