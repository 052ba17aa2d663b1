/*
 * Defines a GraphQL query that fetches items for a tag with offset and limit paging, and maps the
 * response into typed objects. The query object supplies the minified document, the operation name
 * and id, and a variables object that sends only the inputs that are defined. On a response,
 * responseFieldMapper builds Data, which reads the items list and builds each Item. Each Item
 * reads its __typename and, when its concrete type is one PostFragment accepts, parses a
 * PostFragment. The marshaller methods walk the same tree back into a writer, in the same field
 * order as the reads.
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
import com.apollographql.apollo.internal.QueryDocumentMinifier
import fragment.PostFragment

data class TagItemsQuery(val tag: Input<String>, val offset: Input<Int>, val limit: Input<Int>) :
    ParsedQuery<TagItemsQuery.Data, TagItemsQuery.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {

        // Only inputs whose defined flag is set go into the map, so an undefined input is left out
        // rather than sent as null. For example, tag defined as "news" with offset and limit
        // undefined gives {tag=news}.
        override fun valueMap(): Map<kotlin.String, Any?> {
            val result = mutableMapOf<String, Any?>()
            if (tag.defined) {
                result["tag"] = this@TagItemsQuery.tag.value
            }
            if (offset.defined) {
                result["offset"] = this@TagItemsQuery.offset.value
            }
            if (limit.defined) {
                result["limit"] = this@TagItemsQuery.limit.value
            }
            return result
        }

        // Writes the same defined-only subset as valueMap, in tag, offset, limit order; both
        // methods check the same flags so the map and the written variables agree.
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                if (tag.defined) {
                    writer.writeString("tag", tag.value)
                }
                if (offset.defined) {
                    writer.writeInt("offset", offset.value)
                }
                if (limit.defined) {
                    writer.writeInt("limit", limit.value)
                }
            }
        }
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Each response is parsed by calling Data's companion invoke on the root reader.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper {
            Data(it)
        }
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    /**
     * Data serves as both the raw and the wrapped type, so the parsed value is returned unchanged.
     */
    override fun wrapData(data: Data): Data {
        return data
    }

    data class Item(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * postFragment is null when the item's concrete type is not one the fragment applies to.
         */
        data class Fragments(
            val postFragment: PostFragment?
        ) {
            /**
             * When postFragment is null nothing is written here, so only __typename remains for
             * that item.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller {
                    postFragment?.marshaller()?.marshal(it)
                }
            }
        }

        /**
         * Writes __typename first and then the fragment fields into the same writer, matching the
         * read order in invoke.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                it.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(it)
            }
        }

        companion object {
            /**
             * The conditional read passes the item's type name; if it is in
             * PostFragment.POSSIBLE_TYPES the fragment is parsed from conditionalReader, otherwise
             * takeIf yields null and Fragments holds null.
             */
            operator fun invoke(reader: ResponseReader): Item {
                return Item(
                    reader.readString(RESPONSE_FIELDS[0]),
                    reader.readConditional(RESPONSE_FIELDS[1]) { conditionalType, conditionalReader ->
                        Fragments(
                            PostFragment.takeIf { conditionalType in PostFragment.POSSIBLE_TYPES }?.invoke(
                                conditionalReader))
                    })
            }

            /**
             * Both entries describe __typename; index 0 is read as a plain string and index 1 is
             * the key for the conditional fragment read.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename",
                    "__typename",
                    null,
                    false,
                    null),
                ResponseField.forString("__typename",
                    "__typename",
                    null,
                    false,
                    null)
            )
        }
    }

    /**
     * Both the list and its elements are nullable: the items field is declared optional (the true
     * flag in forList), and any element may be read as null.
     */
    data class Data(
        val items: List<Item?>?
    ) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                // A null items list is handed to writeList as is; each element writes through its
                // own marshaller, or null for a null element.
                it.writeList(RESPONSE_FIELDS[0], items) { list, listItemWriter ->
                    list?.forEach {
                        listItemWriter.writeObject(it?.marshaller())
                    }
                }
            }
        }

        companion object {
            /**
             * Each list element is read as an object and turned into an Item through Item's
             * invoke.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                    reader.readList(RESPONSE_FIELDS[0]) {
                        it.readObject { Item(it) }
                    })
            }

            /**
             * The arguments map ties each field argument to the operation variable of the same
             * name, so tag, offset and limit come from the variables object.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forList(
                    "items", "items",
                    mapOf(
                        "tag" to mapOf("kind" to "Variable",
                            "variableName" to "tag"),
                        "offset" to mapOf("kind" to "Variable",
                            "variableName" to "offset"),
                        "limit" to mapOf("kind" to "Variable",
                            "variableName" to "limit")
                    ),
                    true,
                    null
                )
            )
        }
    }

    companion object {
        const val OPERATION_ID: String =
            "4e57d6d7113469419b44ae4e14d29e7840246711817eb02a4dbaf5a8c1c73b1d"

        /**
         * trimMargin strips the leading pipes and ${'$'} emits literal dollar signs for the
         * GraphQL variables; minify then compacts the text once, when the companion is
         * initialized. The document also declares the TagFragment and ShowFragment definitions
         * that PostFragment spreads, so it holds every fragment it refers to.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query TagItemsQuery(${'$'}tag: String, ${'$'}offset: Int, ${'$'}limit: Int) {
            |  items(tag: ${'$'}tag, offset: ${'$'}offset, limit: ${'$'}limit) {
            |    __typename
            |    ... PostFragment
            |  }
            |}
            |fragment PostFragment on Video {
            |  __typename
            |  id
            |  publishedAt
            |  description
            |  duration
            |  disableAds
            |  imaTag
            |  tags {
            |    __typename
            |    ... TagFragment
            |  }
            |  shareURL
            |  thumbnailURL
            |  title
            |  url
            |  show {
            |    __typename
            |    ... ShowFragment
            |  }
            |}
            |fragment TagFragment on Tag {
            |  __typename
            |  text
            |  internalTag
            |}
            |fragment ShowFragment on Show {
            |  __typename
            |  id
            |  description
            |  title
            |  backgroundColor
            |  backgroundTreatment
            |  thumbnailURL
            |  tags {
            |    __typename
            |    ... TagFragment
            |  }
            |}
            """.trimMargin())

        /**
         * The name returned here matches the operation name declared in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "TagItemsQuery"
            }
        }
    }
}
