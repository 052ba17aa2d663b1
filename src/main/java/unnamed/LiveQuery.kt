/*
 * Defines a GraphQL query with no arguments for a list of live entries, and converts its response
 * into Kotlin objects and back through the Apollo reader and writer interfaces. Reading starts at
 * responseFieldMapper, which calls Data.invoke; that reads the live list and builds each entry
 * through Live.invoke and LiveVideoFragment.invoke. Writing goes the other way: nested marshallers
 * all write into the same response writer. The field descriptors sit in private companion arrays,
 * and the indices used when reading and writing must match their order.
 */
package unnamed

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.ResponseWriter
import com.apollographql.apollo.internal.QueryDocumentMinifier
import fragment.LiveVideoFragment

class LiveQuery : ParsedQuery<LiveQuery.Data, LiveQuery.Data, Operation.Variables> {
  override fun operationId(): String {
    return OPERATION_ID
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  override fun name(): OperationName {
    return OPERATION_NAME
  }

  /**
   * The query takes no arguments, so the shared empty variables object is returned.
   */
  override fun variables(): Operation.Variables {
    return Operation.EMPTY_VARIABLES
  }

  /**
   * Returns its argument as is, so a null input yields null.
   */
  override fun wrapData(data: LiveQuery.Data?): LiveQuery.Data? {
    return data
  }

  override fun responseFieldMapper(): ResponseFieldMapper<LiveQuery.Data> {
    return object : ResponseFieldMapper<LiveQuery.Data> {
      override fun map(responseReader: ResponseReader): LiveQuery.Data {
        return Data.invoke(responseReader)
      }
    }
  }

  data class Data(
    val live: List<Live?>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return object : ResponseFieldMarshaller {
        override fun marshal(responseWriter: ResponseWriter) {
          // Each element is written through its own marshaller, and a null element passes null to
          // writeObject, so every list position is kept.
          responseWriter.writeList(RESPONSE_FIELDS[0], live, object : ResponseWriter.ListWriter<Live?> {
            override fun write(list: List<Live?>?, listItemWriter: ResponseWriter.ListItemWriter) {
              if (list != null) {
                for (live in list) {
                  listItemWriter.writeObject(live?.marshaller())
                }
              }
            }
          })
        }
      }
    }

    /**
     * ResponseField information
     */
    companion object {
      /**
       * The fourth argument marks the field as optional, which matches the nullable live property.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forList("live", "live", null,
          true, null))

      operator fun invoke(responseReader: ResponseReader): LiveQuery.Data {
        // Reads each list item as an object and converts it with Live.invoke.
        return LiveQuery.Data(responseReader.readList(RESPONSE_FIELDS[0]) { reader -> reader.readObject(Live.Companion::invoke) }
        )
      }
    }
  }

  data class Live(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return object : ResponseFieldMarshaller {
        override fun marshal(responseWriter: ResponseWriter) {
          responseWriter.writeString(RESPONSE_FIELDS[0], __typename)
          // The fragment's fields go into the same writer right after __typename, so they sit flat
          // on the item instead of being nested.
          fragments.marshaller().marshal(responseWriter)
        }
      }
    }

    data class Fragments(
      val liveVideoFragment: LiveVideoFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return object : ResponseFieldMarshaller {
          override fun marshal(responseWriter: ResponseWriter) {
            liveVideoFragment.marshaller().marshal(responseWriter)
          }
        }
      }
    }

    /**
     * ResponseField information
     */
    companion object {
      /**
       * Both entries describe __typename: index 0 reads the value itself, and index 1 anchors the
       * conditional fragment read.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename",
          "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(responseReader: ResponseReader): LiveQuery.Live {
        // The !! operators throw if __typename or the fragment result is null, and the lambda
        // ignores the type it receives and always parses the item as LiveVideoFragment.
        return LiveQuery.Live(responseReader.readString(RESPONSE_FIELDS[0])!!,
            responseReader.readConditional(RESPONSE_FIELDS[1]) { conditionalType,
                reader -> Fragments(LiveVideoFragment.invoke(reader)) }!!
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "c890d9a03416df52b564597de49ae0de04e106ee80082b0c2d20917b02027b9d"

    /**
     * The text is minified once, when the companion object is initialized, so the line breaks and
     * indentation written here are not sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query Live {\n"
        + "  live {\n"
        + "    __typename\n"
        + "    ... LiveVideoFragment\n"
        + "  }\n"
        + "}\n"
        + "fragment LiveVideoFragment on LiveVideo {\n"
        + "  __typename\n"
        + "  id\n"
        + "  url\n"
        + "  title\n"
        + "  publishedAt\n"
        + "  thumbnailURL\n"
        + "  location\n"
        + "  duration\n"
        + "  shareURL\n"
        + "}")

    /**
     * Returns the fixed name Live, which matches the name in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "Live"
      }
    }
  }
}
