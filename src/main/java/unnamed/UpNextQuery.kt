/*
 * Describes a GraphQL query that fetches an "up next" list for an optional current item and show,
 * and maps the reply into typed objects. Each query instance holds two optional inputs, and its
 * variables object sends only the inputs marked defined. On a reply, responseFieldMapper passes
 * the reader to Data.invoke, which reads the list and builds each UpNext; each UpNext builds its
 * Fragments by matching the reported type against PostFragment.POSSIBLE_TYPES. The marshallers
 * walk the same tree in reverse: Data, then each UpNext, then its fragment.
 */
package unnamed

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.ResponseWriter
import com.apollographql.apollo.internal.QueryDocumentMinifier
import fragment.PostFragment

data class UpNextQuery(
        val currentItemId: Input<String>,
        val showId: Input<String>
) : ParsedQuery<UpNextQuery.Data, UpNextQuery.Data, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = LinkedHashMap<String, Any?>()
            // An input that is defined but holds null is still put in the map with a null value;
            // an undefined input leaves its key out entirely, so the server sees the argument as
            // absent.
            if (currentItemId.defined) {
                result["currentItemId"] = currentItemId.value
            }
            if (showId.defined) {
                result["showId"] = showId.value
            }

            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                if (currentItemId.defined) {
                    writer.writeString("currentItemId", currentItemId.value)
                }
                if (showId.defined) {
                    writer.writeString("showId", showId.value)
                }
            }
        }
    }

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // Hands the whole response reader to Data.invoke, which starts the top-down read of
        // upNext, then each item, then its fragment.
        return ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }
    }

    /**
     * Data already is the response type, so wrapping returns the parsed value unchanged, null
     * included.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun operationId(): String = OPERATION_ID

    data class UpNext(
            val __typename: String,
            val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment's fields are written to the same writer as __typename, so they sit
                // flat beside it rather than in a nested object.
                fragments.marshaller().marshal(writer)
            }
        }

        data class Fragments(
                val postFragment: PostFragment?
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    postFragment?.marshaller()?.marshal(writer)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): UpNext {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val fragments = reader.readConditional(RESPONSE_FIELDS[1], ResponseReader.ConditionalTypeReader<Fragments> { conditionalType, conditionalTypeReader ->
                    var postFragment: PostFragment? = null
                    // For example, an item whose type is in POSSIBLE_TYPES is parsed as a
                    // PostFragment; any other type yields Fragments(null) instead of failing.
                    if (PostFragment.POSSIBLE_TYPES.contains(conditionalType)) {
                        postFragment = PostFragment.invoke(conditionalTypeReader)
                    }

                    Fragments(postFragment)
                })

                return UpNext(__typename, fragments)
            }
        }
    }

    data class Data(
            val upNext: List<UpNext?>?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeList(RESPONSE_FIELDS[0], upNext, ResponseWriter.ListWriter { items, listItemWriter ->
                    items?.forEach { item ->
                        listItemWriter.writeObject(item?.marshaller())
                    }
                })
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forList("upNext", "upNext", mapOf("currentItemId" to mapOf("kind" to "Variable","variableName" to "currentItemId"),"showId" to mapOf("kind" to "Variable","variableName" to "showId")), true, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                // Each list element is read as an object and built through UpNext.invoke, so item
                // parsing rules live in one place.
                return Data(reader.readList(RESPONSE_FIELDS[0], ResponseReader.ListReader<UpNext> { listItemReader ->
                    listItemReader.readObject<UpNext> { responseReader ->
                        UpNext.invoke(responseReader)
                    }
                }))
            }
        }
    }

    companion object {
        const val OPERATION_ID: String = "7db816a18cfdf7789359418acfcbe568c49fec44b0f843d6e02095eebd83e4ee"

        /**
         * The text is minified once when the companion is loaded. upNext spreads PostFragment,
         * which applies to Video and nests TagFragment and ShowFragment; ShowFragment reuses
         * TagFragment, which is defined only once.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query UpNextQuery(\$currentItemId: String, \$showId: String) {\n" +
                        "  upNext(currentItemId: \$currentItemId, showId: \$showId) {\n" +
                        "    __typename\n" +
                        "    ... PostFragment\n" +
                        "  }\n}\n" +
                        "fragment PostFragment on Video {\n" +
                        "  __typename\n" +
                        "  id\n" +
                        "  publishedAt\n" +
                        "  description\n" +
                        "  duration\n" +
                        "  disableAds\n" +
                        "  imaTag\n" +
                        "  tags {\n" +
                        "    __typename\n" +
                        "    ... TagFragment\n" +
                        "  }\n" +
                        "  shareURL\n" +
                        "  thumbnailURL\n" +
                        "  title\n" +
                        "  url\n" +
                        "  show {\n" +
                        "    __typename\n" +
                        "    ... ShowFragment\n" +
                        "  }\n" +
                        "}\n" +
                        "fragment TagFragment on Tag {\n" +
                        "  __typename\n" +
                        "  text\n" +
                        "  internalTag\n" +
                        "}\n" +
                        "fragment ShowFragment on Show {\n" +
                        "  __typename\n" +
                        "  id\n" +
                        "  description\n" +
                        "  title\n" +
                        "  backgroundColor\n" +
                        "  backgroundTreatment\n" +
                        "  thumbnailURL\n" +
                        "  tags {\n" +
                        "    __typename\n" +
                        "    ... TagFragment\n" +
                        "  }\n" +
                        "}"
        )

        /**
         * Returned by name() and kept as a single shared instance for every query object.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "UpNextQuery"
        }
    }
}
