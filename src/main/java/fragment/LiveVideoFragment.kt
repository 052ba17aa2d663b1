/*
 * Models one LiveVideo selection from a GraphQL response and converts it both ways: invoke reads
 * each field from a ResponseReader, and marshaller writes them back through a ResponseWriter. Both
 * walk RESPONSE_FIELDS by index, so those indexes, the properties they pair with and
 * FRAGMENT_DEFINITION must stay aligned.
 */
package fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.ResponseWriter

data class LiveVideoFragment(
  val __typename: String,
  val id: String,
  val url: String,
  val title: String,
  val publishedAt: Int,
  val thumbnailURL: String,
  val location: String?,
  val duration: Int,
  val shareURL: String?
) : GraphqlFragment {
  /**
   * Writes the fields in the same index order invoke reads them; location and shareURL may be
   * written as null.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], id)
    writer.writeString(RESPONSE_FIELDS[2], url)
    writer.writeString(RESPONSE_FIELDS[3], title)
    writer.writeInt(RESPONSE_FIELDS[4], publishedAt)
    writer.writeString(RESPONSE_FIELDS[5], thumbnailURL)
    writer.writeString(RESPONSE_FIELDS[6], location)
    writer.writeInt(RESPONSE_FIELDS[7], duration)
    writer.writeString(RESPONSE_FIELDS[8], shareURL)
  }

  companion object {
    /**
     * Field descriptors shared by the reader and the writer. The fourth argument marks a field
     * optional, and it is true only for location and shareURL, which matches their nullable Kotlin
     * types.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("id", "id", null, false, null),
        ResponseField.forString("url", "url", null, false, null),
        ResponseField.forString("title", "title", null, false, null),
        ResponseField.forInt("publishedAt", "publishedAt", null, false, null),
        ResponseField.forString("thumbnailURL", "thumbnailURL", null, false, null),
        ResponseField.forString("location", "location", null, true, null),
        ResponseField.forInt("duration", "duration", null, false, null),
        ResponseField.forString("shareURL", "shareURL", null, true, null)
    )

    /**
     * Query text for this fragment, with the margin bars removed by trimMargin.
     */
    val FRAGMENT_DEFINITION: String =
        """fragment LiveVideoFragment on LiveVideo {
          |  __typename
          |  id
          |  url
          |  title
          |  publishedAt
          |  thumbnailURL
          |  location
          |  duration
          |  shareURL
          |}""".trimMargin()

    /**
     * Lists LiveVideo as the only type name this fragment applies to.
     */
    val POSSIBLE_TYPES: Array<String> = arrayOf("LiveVideo")

    /**
     * Builds the fragment by reading each RESPONSE_FIELDS entry in index order. It then passes the
     * values by name, so the constructor's parameter order does not matter here.
     */
    operator fun invoke(reader: ResponseReader): LiveVideoFragment {
      val __typename = reader.readString(RESPONSE_FIELDS[0])
      val id = reader.readString(RESPONSE_FIELDS[1])
      val url = reader.readString(RESPONSE_FIELDS[2])
      val title = reader.readString(RESPONSE_FIELDS[3])
      val publishedAt = reader.readInt(RESPONSE_FIELDS[4])
      val thumbnailURL = reader.readString(RESPONSE_FIELDS[5])
      val location = reader.readString(RESPONSE_FIELDS[6])
      val duration = reader.readInt(RESPONSE_FIELDS[7])
      val shareURL = reader.readString(RESPONSE_FIELDS[8])
      return LiveVideoFragment(
          __typename = __typename,
          id = id,
          url = url,
          title = title,
          publishedAt = publishedAt,
          thumbnailURL = thumbnailURL,
          location = location,
          duration = duration,
          shareURL = shareURL
      )
    }
  }
}
