/*
 * Defines a GraphQL query with no variables that fetches a list of shows, each with a type name
 * plus the ShowFragment fields, and converts responses to and from typed objects. The ParsedQuery
 * overrides return the query text, id and name held as constants in the companion object.
 * responseFieldMapper reads a response into Data. Data reads each list element into Show, and Show
 * reads its fragment through ShowFragment. The marshaller methods follow the same chain in reverse
 * to write the objects back out.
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
import fragment.ShowFragment

class ShowsQuery : ParsedQuery<ShowsQuery.Data, ShowsQuery.Data, Operation.Variables> {

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * The query declares no variables, so the shared empty variables object is returned.
     */
    override fun variables(): Operation.Variables {
        return Operation.EMPTY_VARIABLES
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * The query's data and its wrapped result have the same type, so the data passes through
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * Each call builds a new mapper that delegates to Data.invoke, which returns a non-null Data.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data? {
                return Data.invoke(responseReader)
            }
        }
    }

    data class Data(
        val shows: List<Show?>?
    ) : Operation.Data {

        /**
         * Writes the shows list under the one declared field; a null element passes a null
         * marshaller to writeObject instead of being skipped.
         */
        override fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller {
                writer ->
                writer.writeList(RESPONSE_FIELDS[0], shows, { list, listItemWriter: ResponseWriter.ListItemWriter ->
                    list?.forEach({
                        listItemWriter.writeObject(it?.marshaller())
                    }) })
            }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forList("shows", "shows", null, true, null)
            )

            /**
             * Maps the reader data into the Data
             */
            operator fun invoke(reader: ResponseReader): Data {
                // Each list element is read as an object and built by Show.invoke, so an exception
                // thrown for one element escapes the whole read.
                return Data(
                    shows = reader.readList(RESPONSE_FIELDS[0], { it.readObject { Show.invoke(it) } }))
            }
        }
    }

    data class Show(
        val __typename: String,
        val fragments: Fragments
    ) {

        fun marshaller(): ResponseFieldMarshaller =
            ResponseFieldMarshaller {
                writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment's fields go into the same writer right after __typename, so they
                // land flat inside the show object.
                fragments.marshaller().marshal(writer)
            }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Maps the reader data into the Show
             */
            operator fun invoke(reader: ResponseReader): Show {
                // The double-bang throws if __typename is absent, which matches the field's
                // non-nullable declaration.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The conditional reader ignores conditionalType and always builds a ShowFragment,
                // so every element becomes a Show whatever type it reports. A null result throws
                // at the double-bang.
                val fragments = reader.readConditional(RESPONSE_FIELDS[1], object :
                    ResponseReader.ConditionalTypeReader<Fragments> {
                    override fun read(conditionalType: String, reader: ResponseReader): Fragments? {
                        return Fragments(ShowFragment.invoke(reader))
                    }
                })!!
                return Show(
                    __typename = __typename,
                    fragments = fragments)
            }
        }

        data class Fragments(
            val showFragment: ShowFragment
        ) {

            fun marshaller(): ResponseFieldMarshaller =
                ResponseFieldMarshaller {
                    writer ->
                    showFragment.marshaller().marshal(writer)
                }
        }
    }

    companion object {
        const val OPERATION_ID: String =
            "7bbecc6b62581582989202978ebf0a4a2acdb6b78627d3941c8158bf1a6c4afd"

        /**
         * Minified once when the companion is initialised. The fragment definitions must stay in
         * this text because the selections spread ShowFragment and TagFragment.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            query ShowsQuery {
              shows {
                __typename
                ... ShowFragment
              }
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
            fragment TagFragment on Tag {
              __typename
              text
              internalTag
            }
            """.trimIndent()
        )

        /**
         * The returned name matches the operation name declared in the query text.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "ShowsQuery"
            }
        }
    }
}
