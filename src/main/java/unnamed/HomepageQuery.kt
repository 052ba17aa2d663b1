/*
 * Defines the homepage query as a GraphQL operation for the Apollo runtime, together with the
 * typed model of its response. The query object supplies a fixed operation id, the minified
 * document text and the operation name. It turns its optional offset and limit into variables,
 * sending only those marked defined. A response is read through responseFieldMapper into Data,
 * which reads the homepage list and builds one Homepage per element; each Homepage reads its
 * __typename and parses a PostFragment only when that type matches. The marshallers walk the same
 * structure in the other direction to write the data back out.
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

data class HomepageQuery(val offset: Input<Int>, val limit: Input<Int>) : ParsedQuery<HomepageQuery.Data, HomepageQuery.Data, Operation.Variables> {


    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * The wrapped and raw data types are both Data, so the value passes through unchanged.
     */
    override fun wrapData(data: HomepageQuery.Data?): HomepageQuery.Data? = data

    override fun responseFieldMapper(): ResponseFieldMapper<HomepageQuery.Data> {
        return ResponseFieldMapper { Data(it) }
    }

    override fun variables(): Operation.Variables = variables

    /**
     * Built once per instance and marked transient, so Java serialization leaves it out.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // A key is added only for a defined Input, so an undefined offset is left out of the
            // map entirely; a defined Input whose value is null still adds the key with a null
            // value.
            if(offset.defined) {
                result["offset"] = offset.value
            }
            if(limit.defined) {
                result["limit"] = limit.value
            }

            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller {
                // These checks mirror valueMap, so the written variables carry the same keys as
                // the map.
                if(offset.defined) {
                    it.writeInt("offset", offset.value)
                }
                if(limit.defined) {
                    it.writeInt("limit", limit.value)
                }
            }
        }
    }

    data class Data(val homepage: List<Homepage?>?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller {
                // A null element reaches writeObject as null because of the safe call, so list
                // positions are kept.
                it.writeList(RESPONSE_FIELDS[0], homepage, ResponseWriter.ListWriter { items, listItemWriter ->
                    items?.forEach {
                        listItemWriter.writeObject(it?.marshaller())
                    }
                })
            }
        }

        companion object {
            /**
             * The single homepage field is nullable, and its arguments refer to the offset and
             * limit variables by name.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forList("homepage", "homepage", mapOf("offset" to mapOf("kind" to "Variable", "variableName" to "offset"), "limit" to mapOf("kind" to "Variable", "variableName" to "limit")), true, null)
            )

            /**
             * Each element of the list is read as an object and handed to Homepage's invoke with
             * the same reader.
             */
            operator fun invoke(reader: ResponseReader): HomepageQuery.Data {
                return HomepageQuery.Data(reader.readList<Homepage>(RESPONSE_FIELDS[0], ResponseReader.ListReader{
                    it.readObject{
                        it.let {
                            Homepage(it)
                        }
                    }
                }))
            }
        }

    }

    data class Homepage(val __typename: String, val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
           return ResponseFieldMarshaller {

               // The fragment's fields are written into the same writer right after __typename, so
               // they sit at the item's own level rather than nested under a key.
               it.writeString(RESPONSE_FIELDS[0], __typename)
               fragments.marshaller().marshal(it)

           }
        }

        /**
         * postFragment is null when the item's runtime type did not match the fragment.
         */
        data class Fragments(val postFragment: PostFragment?) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller {
                    postFragment?.marshaller()?.marshal(it)
                }
            }
        }

        companion object {
            /**
             * Entry 0 is read as the plain typename string, and entry 1 is used as the condition
             * field for readConditional.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * If an item's __typename is in PostFragment's possible types, the fragment is parsed
             * from the same reader; any other type yields Fragments(null).
             */
            operator fun invoke(reader: ResponseReader): Homepage {
                return HomepageQuery.Homepage(reader.readString(RESPONSE_FIELDS[0]),
                        reader.readConditional(RESPONSE_FIELDS[1], { conditionalType, typeReader ->
                            when (conditionalType) {
                                in PostFragment.Companion.POSSIBLE_TYPES -> {
                                    Fragments(PostFragment.Companion.invoke(typeReader))
                                }
                                else -> Fragments(null)
                            }
                        }))
            }
        }
    }

    /**
     * Only offset and limit are shown; the variables field is not included.
     */
    override fun toString(): String {
        return "HomepageQuery(offset=$offset, limit=$limit)"
    }

    companion object {
        const val OPERATION_ID = "f4e14101f8f7cab2939b6ecf363c786c8986007e75a630d0240645c64672b66a"

        /**
         * Minified once when the class loads; it includes the three fragment definitions that
         * PostFragment's nested tags and show selections depend on.
         */
        val QUERY_DOCUMENT: String =
                QueryDocumentMinifier.minify("query HomepageQuery(\$offset: Int, \$limit: Int) {\n  homepage(offset: \$offset, limit: \$limit) {\n    __typename\n    ... PostFragment\n  }\n}\nfragment PostFragment on Video {\n  __typename\n  id\n  publishedAt\n  description\n  duration\n  disableAds\n  imaTag\n  tags {\n    __typename\n    ... TagFragment\n  }\n  shareURL\n  thumbnailURL\n  title\n  url\n  show {\n    __typename\n    ... ShowFragment\n  }\n}\nfragment TagFragment on Tag {\n  __typename\n  text\n  internalTag\n}\nfragment ShowFragment on Show {\n  __typename\n  id\n  description\n  title\n  backgroundColor\n  backgroundTreatment\n  thumbnailURL\n  tags {\n    __typename\n    ... TagFragment\n  }\n}")

        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "HomepageQuery"
        }
    }
}
