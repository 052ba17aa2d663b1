/*
 * Builds an Apollo GraphQL query that fetches a show's items, paged by offset and limit, and
 * parses the reply into typed objects. The query instance supplies a fixed id, a minified document
 * and a name, and sends only the variables that are defined. responseFieldMapper hands the
 * ResponseReader to Data, which reads the items list and builds each Item from its __typename plus
 * an optional PostFragment. Data and Item also have marshallers that write the same fields back in
 * the order they were read.
 */
package unnamed

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.internal.QueryDocumentMinifier
import fragment.PostFragment

data class ShowItemsQuery(val showId: Input<String>, val offset: Input<Int>, val limit: Input<Int>) : ParsedQuery<ShowItemsQuery.Data, ShowItemsQuery.Data, Operation.Variables> {
  override fun operationId(): String {
    return OPERATION_ID
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  /**
   * Created once per query instance. valueMap and marshaller both skip any Input whose defined
   * flag is false, so an absent input is left out of the request. An input made defined with a
   * null value is still sent as null.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      // LinkedHashMap keeps the order showId, offset, limit. For example, if showId and offset are
      // defined and limit is absent, the map holds only the two defined keys, in that order.
      val valueMap: MutableMap<String, Any?> = LinkedHashMap()
      if (showId.defined) {
        valueMap["showId"] = showId.value
      }
      if (offset.defined) {
        valueMap["offset"] = offset.value
      }
      if (limit.defined) {
        valueMap["limit"] = limit.value
      }
      return valueMap
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (showId.defined) {
        writer.writeString("showId", showId.value )
      }
      if (offset.defined) {
        writer.writeInt("offset", offset.value )
      }
      if (limit.defined) {
        writer.writeInt("limit", limit.value )
      }
    }
  }

  override fun variables(): Operation.Variables {
    return variables
  }

  override fun name(): OperationName {
    return OPERATION_NAME
  }

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return ResponseFieldMapper { reader ->
      ShowItemsQuery.Data(reader)
    }
  }

  override fun wrapData(data: Data?): Data? {
    return data
  }

  data class Item(val __typename: String, val fragments: Fragments) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(ShowItemsQuery.Item.RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(val postFragment: PostFragment?) {
      fun marshaller(): ResponseFieldMarshaller {
        // When postFragment is null, nothing is written after __typename.
        return ResponseFieldMarshaller { writer ->
                    postFragment?.marshaller()?.marshal(writer) }
      }
    }

    companion object {
      /**
       * Index 0 reads __typename as a plain string. Index 1 uses the same response name and serves
       * as the key for readConditional, which picks the fragment by type name. Both are marked
       * non-optional.
       */
      private val RESPONSE_FIELDS = arrayOf(


          ResponseField.forString("__typename", "__typename", null, false, null)
        ,
          ResponseField.forString("__typename", "__typename", null, false, null)

      )

      operator fun invoke(reader: ResponseReader): ShowItemsQuery.Item {
        return reader.run {
          ShowItemsQuery.Item(
              readString(ShowItemsQuery.Item.RESPONSE_FIELDS[0])!!
              ,
                  readConditional(ShowItemsQuery.Item.RESPONSE_FIELDS[1],  {
                        // conditionalType is the item's __typename. If PostFragment.POSSIBLE_TYPES
                        // contains it, the same reader parses the fragment fields; otherwise
                        // Fragments is built with a null postFragment. Either !! throws if the
                        // reader returns null.
                        conditionalType, reader ->

                              ShowItemsQuery.Item.Fragments(
                                  postFragment = if (PostFragment.POSSIBLE_TYPES.contains(conditionalType)) {
                                    PostFragment.invoke(reader)
                                  } else {
                                    null
                                  }
                              )

                  })!!
          )
        }
      }
    }
  }

  /**
   * Both the list and each of its entries may be null.
   */
  data class Data(val items: List<Item?>?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeList(RESPONSE_FIELDS[0], items, { value, listItemWriter ->
              if (value != null) {
                for (item in value) {
                  listItemWriter.writeObject(item?.marshaller())
                }
              }
            })
      }
    }

    companion object {
      /**
       * The items field's three arguments are linked by name to the operation variables, so their
       * values come from variables() at request time. The field is marked optional.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forList("items", "items", mapOf<String, Any>(
        "showId" to mapOf<String, Any>(
        "kind" to "Variable",
        "variableName" to "showId"
        )

        , 
        "offset" to mapOf<String, Any>(
        "kind" to "Variable",
        "variableName" to "offset"
        )

        , 
        "limit" to mapOf<String, Any>(
        "kind" to "Variable",
        "variableName" to "limit"
        )

        )
        , true, null)

      )

      operator fun invoke(reader: ResponseReader): ShowItemsQuery.Data {
        return reader.run {
          ShowItemsQuery.Data(
              readList(RESPONSE_FIELDS[0],  {
                    reader ->
                     reader.readObject {
                  reader ->
                   Item(reader)
                  }
                })
          )
        }
      }
    }
  }

  companion object {
    /**
     * Returned as is by operationId().
     */
    const val OPERATION_ID: String = "c2137389dd4660a40cc0b3e5554772b6424538ba8774c0c882c23d9c4874eb12"

    /**
     * Each ${'$'} puts a literal dollar sign into the raw string. The document carries the
     * PostFragment, TagFragment and ShowFragment definitions because items spreads PostFragment,
     * which spreads the other two. PostFragment applies only to the Video type.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          query ShowItemsQuery(${'$'}showId: String, ${'$'}offset: Int, ${'$'}limit: Int) {
            items(showId: ${'$'}showId, offset: ${'$'}offset, limit: ${'$'}limit) {
              __typename
              ... PostFragment
            }
          }
          fragment PostFragment on Video {
            __typename
            id
            publishedAt
            description
            duration
            disableAds
            imaTag
            tags {
              __typename
              ... TagFragment
            }
            shareURL
            thumbnailURL
            title
            url
            show {
              __typename
              ... ShowFragment
            }
          }
          fragment TagFragment on Tag {
            __typename
            text
            internalTag
          }
          fragment ShowFragment on Show {
            __typename
            id
            description
            title
            backgroundColor
            backgroundTreatment
            thumbnailURL
            tags {
              __typename
              ... TagFragment
            }
          }
          """.trimIndent()
        )

    /**
     * Returned by name() to identify the operation.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "ShowItemsQuery"
      }
    }
  }
}
