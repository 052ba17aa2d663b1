/*
 * Calls the app's API object against the local backend and compares each result with an
 * expectation computed here from stubs/data.json. Posts are sorted newest first by publishedAt,
 * and every expected id list for homepage, show, tag and up-next results assumes that order. The
 * other tests use the backend's controls. They switch error answers on for a given count and read
 * stats: calls per operation, recorded subscriptions and the request paths that were hit.
 */
package com.pelvilor.data

import android.app.Activity
import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.Backend
import fragment.PostFragment
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.io.File

/** API against the stand-in (stubs/backend.py): what each call returns is what stubs/data.json holds for it. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {

    /**
     * Runs before each test. An already running backend is reset here, so the stats each test
     * reads start from that reset.
     */
    init {
        Backend.start()
    }

    private val data = JSONObject(File("stubs/data.json").readText())
    /**
     * Newest first. Every expected id list below depends on this order.
     */
    private val posts = data.getJSONArray("posts").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        .sortedByDescending { it.getLong("publishedAt") }
    private val ids = posts.map { it.getString("id") }

    /**
     * optString gives "" for a post with no show, so such posts never match a named show.
     */
    private fun ofShow(show: String) = posts.filter { it.optString("show") == show }.map { it.getString("id") }

    /**
     * Tags match without regard to case, so asking for "economy" finds posts tagged "Economy".
     * Posts without a tags array fail the == true test.
     */
    private fun withTag(tag: String) = posts.filter { p ->
        p.optJSONArray("tags")?.let { a -> (0 until a.length()).any { a.getString(it).equals(tag, true) } } == true
    }.map { it.getString("id") }

    private fun List<PostFragment?>.ids() = map { it!!.id }

    private fun stats() = JSONObject(Backend.control("stats"))

    @Test
    fun eachFetchReturnsWhatTheDataHoldsForItsArguments() = runBlocking {
        // Offset 2 with limit 3 means the ids at positions 2, 3 and 4 of the sorted list.
        assertEquals(ids.subList(2, 5), API.fetchHomepageQuery(offset = 2, limit = 3).homepage!!.map { it!!.fragments.postFragment }.ids())
        // Offset 1 with limit 3 within the show means that show's second to fourth newest posts.
        assertEquals(ofShow("capitol").subList(1, 4), API.fetchShowItemsQuery("capitol", 1, 3).items!!.map { it!!.fragments.postFragment }.ids())
        assertEquals(withTag("Economy"), API.fetchTagItems("economy", 0, 100).items!!.map { it!!.fragments.postFragment }.ids())

        val post = posts.first { it.getString("id") == "120" }
        val item = API.fetchPostById("120").item!!.fragments.postFragment!!
        assertEquals(post.getString("title"), item.title)
        assertEquals(post.getString("show"), item.show!!.fragments.showFragment.id)
        assertNull(API.fetchPostById("999").item)

        // Up-next is every post older than "130" in newest-first order. Without a show it is cut
        // to upNextLimit. With a show it is filtered to that show and not cut here.
        val after = ids.drop(ids.indexOf("130") + 1)
        assertEquals(after.take(data.getInt("upNextLimit")), API.fetchUpNextQuery("130", null).upNext!!.map { it!!.fragments.postFragment }.ids())
        assertEquals(after.filter { it in ofShow("capitol") }, API.fetchUpNextQuery("130", "capitol").upNext!!.map { it!!.fragments.postFragment }.ids())

        val live = data.getJSONArray("live").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        assertEquals(live.sortedByDescending { it.getLong("publishedAt") }.map { it.getString("id") },
            API.fetchLiveVideos().live!!.map { it!!.fragments.liveVideoFragment.id })
        // The last TDR is the newest post whose show is "tdr".
        assertEquals(ofShow("tdr").first(), API.fetchLastTDR()!!.id)
    }

    @Test
    fun graphQlErrorIsRetriedOnceThenEndsInApolloException() = runBlocking {
        // With count 1 only the first answer is an error, so the retry returns the normal first
        // three posts.
        Backend.control("errors", """{"on":true,"count":1}""")
        assertEquals(ids.take(3), API.fetchHomepageQuery(0, 3).homepage!!.map { it!!.fragments.postFragment }.ids())
        // With count 2 both the attempt and its retry get errors, so the call throws.
        Backend.control("errors", """{"on":true,"count":2}""")
        assertTrue(runCatching { API.fetchHomepageQuery(0, 3) }.exceptionOrNull() is ApolloException)
        // Each call made two requests: the error and its retry in the first call, then two errors
        // in the second. That gives 2 + 2 = 4.
        assertEquals(4, stats().getJSONObject("operations").getInt("HomepageQuery"))
    }

    @Test
    fun newsletterIsRecordedOrAnsweredWithAnErrorStatus() = runBlocking {
        API.subscribeToNewsletter("reader@news.example")
        val recorded = stats().getJSONArray("subscriptions").getJSONObject(0)
        assertEquals("reader@news.example", recorded.getString("email"))
        assertEquals("Android App", recorded.getString("source"))
        // The backend answers this address with status 400, which the call surfaces as a Retrofit
        // HttpException.
        val error = runCatching { API.subscribeToNewsletter("reader@news.c") }.exceptionOrNull()
        assertEquals(400, (error as HttpException).code())
    }

    @Test
    fun switchKeysChooseTheEnvironmentItsAddressesAndKeepIt() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        API.switchAPIEnvironment("therecountqaswitch", activity)
        assertEquals(Environment.QA, API.environment)
        API.fetchLiveVideos()
        API.subscribeToNewsletter("reader@news.example")
        API.init(activity)
        API.switchAPIEnvironment("therecountswitch", activity)
        assertEquals(Environment.QA, API.environment)
        API.switchAPIEnvironment("therecountliveswitch", activity)
        assertEquals(Environment.PRODUCTION, API.environment)
        API.fetchLiveVideos()
        val paths = stats().getJSONObject("paths")
        // paths is a JSON object, so its keys are sorted before comparing; their order in the
        // object is not used.
        assertEquals(listOf("/graphql", "/qa/api/newsletters/subscribe", "/qa/graphql"), paths.keys().asSequence().sorted().toList())
    }
}
