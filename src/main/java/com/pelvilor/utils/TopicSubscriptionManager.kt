/*
 * Subscribes to or unsubscribes from Firebase Cloud Messaging topics and reports the result
 * through optional callbacks.
 */
package com.pelvilor.utils

import com.google.firebase.messaging.FirebaseMessaging

object TopicSubscriptionManager {

    /**
     * tag is the topic name sent to Firebase; SHOWS uses the name home.
     */
    enum class Topic(val tag: String) {
        WIRE("wire"),
        SHOWS("home")
    }

    fun subscribeToTopic(
        topic: Topic,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        // A cancelled task also calls onFailure, so the caller sees cancellation and failure the
        // same way.
        FirebaseMessaging.getInstance().subscribeToTopic(topic.tag)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onFailure() }
            .addOnCanceledListener { onFailure() }
    }

    fun unsubscribeFromTopic(
        topic: Topic,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        // Uses the same callback mapping as subscribeToTopic.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.tag)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onFailure() }
            .addOnCanceledListener { onFailure() }
    }
}
