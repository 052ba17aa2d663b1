/*
 * Converts a GraphQL Tag fragment between response data and a Kotlin value. The companion's invoke
 * reads three fields through a ResponseReader, and marshaller writes them back through the same
 * RESPONSE_FIELDS entries, matched by index.
 */
package fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.ResponseWriter

data class TagFragment(
  val __typename: String,
  val text: String,
  val internalTag: Boolean
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller {
      writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@TagFragment.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@TagFragment.text)
      writer.writeBoolean(RESPONSE_FIELDS[2], this@TagFragment.internalTag)
    }
  }

  companion object {
    /**
     * Index order is shared by invoke and marshaller, so reordering entries mismatches both. The
     * false argument marks each field as non-optional.
     */
    private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("text", "text", null, false, null),
          ResponseField.forBoolean("internalTag", "internalTag", null, false, null)
        )

    val FRAGMENT_DEFINITION: String = "fragment TagFragment on Tag {\n"+"  __typename\n"+"  text\n"+"  internalTag\n"+"}"

    val POSSIBLE_TYPES = arrayOf("Tag")

    /**
     * Each !! throws NullPointerException when the reader returns null for that field.
     */
    operator fun invoke(reader: ResponseReader): TagFragment {
      return TagFragment(
                  reader.readString(RESPONSE_FIELDS[0])!!,
                  reader.readString(RESPONSE_FIELDS[1])!!,
                  reader.readBoolean(RESPONSE_FIELDS[2])!!
                )
    }
  }
}
