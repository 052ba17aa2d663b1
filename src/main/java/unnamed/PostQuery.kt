/*
 * Defines a GraphQL query that fetches one item by an optional string id. Data is the root of the
 * result, Item holds that item and Fragments holds its parsed PostFragment. The response mapper
 * reads Data, which reads Item, which reads Fragments. Each level has a marshaller that writes the
 * same tree back out in that order. The query reads only `__typename` and the fields of
 * PostFragment.
 */
package unnamed

import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.internal.QueryDocumentMinifier
import fragment.PostFragment

data class PostQuery(val id: Input<String>) : ParsedQuery<PostQuery.Data, PostQuery.Data, Operation.Variables> {

    override fun operationId() = OPERATION_ID
    override fun queryDocument() = QUERY_DOCUMENT
    /**
     * Data is both the raw and the wrapped result type, so it is returned unchanged.
     */
    override fun wrapData(data: Data?) = data
    override fun variables() = variables
    override fun name() = OPERATION_NAME
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data.invoke(it) }
    
    /**
     * Both valueMap and marshaller skip `id` when the Input is undefined, so the variable is left
     * out entirely. A defined Input holding null puts an explicit null under `id` in the map.
     */
    @Transient
    private val variables = object : Operation.Variables() {
        override fun valueMap() = mutableMapOf<String, Any?>().apply {
            if (id.defined) {
                put("id", id.value)
            }
        }

        override fun marshaller() = InputFieldMarshaller {
            if (id.defined) {
                it.writeString("id", id.value)
            }
        }
    }

    data class Data(val item: Item?) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller {
            // A null item is written as a null object, matching the nullable flag on the field
            // below.
            it.writeObject(RESPONSE_FIELDS[0], item?.marshaller())
        }
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    "item",
                    "item",
                    mapOf("id" to mapOf("kind" to "Variable", "variableName" to "id")),
                    true, null
                )
            )
            /**
             * readObject returns null when the response has no item, giving Data(null).
             */
            operator fun invoke(reader: ResponseReader) = Data(reader.readObject(RESPONSE_FIELDS[0]) {Item(it)})
        }
    }
    
    data class Item(val __typename: String, val fragments: Fragments) {
        fun marshaller() = ResponseFieldMarshaller {
            it.writeString(RESPONSE_FIELDS[0], __typename)
            // The fragment's fields are written into the same writer right after `__typename`, so
            // they sit in the item object rather than in a nested one.
            fragments.marshaller().marshal(it)
        }
        companion object {
            /**
             * Index 0 is read as a plain string. Index 1 drives readConditional, which hands the
             * typename to the lambda below.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
            /**
             * The `!!` means a missing `__typename` throws. A typename not in
             * PostFragment.POSSIBLE_TYPES still yields Fragments, but with a null postFragment.
             */
            operator fun invoke(reader: ResponseReader) = Item(reader.readString(RESPONSE_FIELDS[0])!!,
                reader.readConditional(RESPONSE_FIELDS[1],
                    {typename, fieldReader ->
                        Fragments(if (PostFragment.POSSIBLE_TYPES.contains(typename)) PostFragment(fieldReader) else null)}))
        }
        data class Fragments(val postFragment: PostFragment?) {
            fun marshaller() = ResponseFieldMarshaller {
                // A null fragment writes nothing, leaving only `__typename` on the item.
                postFragment?.marshaller()?.marshal(it)
            }
        }
    }

    companion object {
        const val OPERATION_ID = "d88ad37bc1dfae40cb6b347a77e43846c5a6cb257518f1c86825c26c484e6cd8"
        /**
         * `${'$'}` puts a literal dollar sign into the raw string, so `$id` stays a GraphQL
         * variable and is not treated as Kotlin interpolation.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""query PostQuery(${'$'}id: String) {
  item(id: ${'$'}id) {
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
}""")
        /**
         * This is the name returned by name().
         */
        val OPERATION_NAME = object: OperationName { override fun name() = "PostQuery" }
    }
}
