package com.pelvilor.data

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.pelvilor.R
import com.pelvilor.data.model.NewsletterSubscriptionData
import com.pelvilor.data.model.NewsletterSubscriptionSubmission
import com.pelvilor.data.model.Post
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.HomepageQuery
import unnamed.LiveQuery
import unnamed.PostQuery
import unnamed.ShowItemsQuery
import unnamed.TagItemsQuery
import unnamed.UpNextQuery

/**
 * The app's access to the backend: GraphQL queries through Apollo, each run by
 * [ApolloCall.execute] (one retry; GraphQL errors end in an ApolloException), and the REST
 * newsletter endpoint through Retrofit ([RecountService]). Addresses per [Environment] and the
 * footer banner's show id are string resources (res/values/api.xml).
 *
 * [init] must be called once, with any Context, before the other members (MainApplication.onCreate).
 */
object API {
    private const val PREFERENCES = "api_environment"
    private const val KEY_ENVIRONMENT = "environment"
    private const val PRODUCTION_KEY = "therecountliveswitch"
    private const val QA_KEY = "therecountqaswitch"

    private class Clients(val apollo: ApolloClient, val rest: RecountService)

    private lateinit var appContext: Context
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    @Volatile private var clients: Clients? = null

    /** The environment in use; persisted, so a switch outlives the process. */
    @Volatile var environment: Environment = Environment.PRODUCTION
        private set

    /** Reads the saved environment and builds the clients for it. */
    fun init(context: Context) {
        appContext = context.applicationContext
        val saved = preferences().getString(KEY_ENVIRONMENT, null)
        environment = Environment.values().firstOrNull { it.name == saved } ?: Environment.PRODUCTION
        buildClients()
    }

    private fun preferences() = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun buildClients() {
        val (graphqlUrl, restUrl) = when (environment) {
            Environment.PRODUCTION -> R.string.api_graphql_url_production to R.string.api_rest_url_production
            Environment.QA -> R.string.api_graphql_url_qa to R.string.api_rest_url_qa
        }
        clients = Clients(
            ApolloClient.builder()
                .serverUrl(appContext.getString(graphqlUrl))
                .okHttpClient(okHttpClient)
                .build(),
            Retrofit.Builder()
                .baseUrl(appContext.getString(restUrl))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RecountService::class.java)
        )
    }

    private val apollo: ApolloClient
        get() = (clients ?: throw IllegalStateException("API.init(context) was not called")).apollo

    suspend fun fetchHomepageQuery(offset: Int = 0, limit: Int = 30): HomepageQuery.Data =
        apollo.query(HomepageQuery(Input.fromNullable(offset), Input.fromNullable(limit))).execute()

    suspend fun fetchPostById(id: String): PostQuery.Data =
        apollo.query(PostQuery(Input.fromNullable(id))).execute()

    suspend fun fetchShowItemsQuery(showId: String, offset: Int, limit: Int): ShowItemsQuery.Data =
        apollo.query(ShowItemsQuery(Input.fromNullable(showId), Input.fromNullable(offset), Input.fromNullable(limit))).execute()

    suspend fun fetchTagItems(tag: String, offset: Int, limit: Int): TagItemsQuery.Data =
        apollo.query(TagItemsQuery(Input.fromNullable(tag), Input.fromNullable(offset), Input.fromNullable(limit))).execute()

    suspend fun fetchLiveVideos(): LiveQuery.Data = apollo.query(LiveQuery()).execute()

    /** Posts after [currentItemId]; only those of [showId] when it is given (null leaves it out). */
    suspend fun fetchUpNextQuery(currentItemId: String, showId: String?): UpNextQuery.Data =
        apollo.query(UpNextQuery(Input.fromNullable(currentItemId),
            if (showId == null) Input.absent<String>() else Input.fromNullable(showId))).execute()

    /** Newest post of the show the Wire footer banner announces (R.string.last_tdr_show_id), or null. */
    suspend fun fetchLastTDR(): Post? =
        fetchShowItemsQuery(appContext.getString(R.string.last_tdr_show_id), 0, 1)
            .items?.firstOrNull()?.let { Post.mapFromApolloPostFragment(it.fragments.postFragment) }

    /** POST newsletters/subscribe; a non-2xx answer throws retrofit2.HttpException. */
    suspend fun subscribeToNewsletter(email: String) {
        val rest = (clients ?: throw IllegalStateException("API.init(context) was not called")).rest
        rest.newsletterSubscription(NewsletterSubscriptionSubmission(NewsletterSubscriptionData(email)))
    }

    /**
     * Switches to production or QA for the two keys of String.isAPISwitchKey (other keys are
     * ignored), saves the choice, rebuilds the clients and tells the user.
     */
    fun switchAPIEnvironment(key: String, activity: Activity) {
        val target = when (key) {
            PRODUCTION_KEY -> Environment.PRODUCTION
            QA_KEY -> Environment.QA
            else -> return
        }
        if (!this::appContext.isInitialized) appContext = activity.applicationContext
        environment = target
        preferences().edit().putString(KEY_ENVIRONMENT, target.name).apply()
        buildClients()
        Toast.makeText(activity, activity.getString(R.string.api_environment_switched, target.name),
            Toast.LENGTH_LONG).show()
    }
}
