/*
 * Converts the ShowFragment GraphQL fragment between a response reader or writer and a Kotlin
 * value. The companion's invoke reads each entry of RESPONSE_FIELDS in array order into a
 * ShowFragment, and marshaller writes the fields back using the same indices. Each element of the
 * tags list goes through Tag, which delegates its fragment data to TagFragment. The nullability of
 * each constructor property matches the optional flag, the fourth argument, of its RESPONSE_FIELDS
 * entry.
 */
package fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader

data class ShowFragment(
    val __typename: String,
    val id: String,
    val description: String?,
    val title: String,
    val backgroundColor: String?,
    val backgroundTreatment: String?,
    val thumbnailURL: String,
    val tags: List<Tag?>?
) : GraphqlFragment {

    /**
     * One element of the tags list, holding its typename and the TagFragment data read from that
     * same object.
     */
    data class Tag(
        val __typename: String,
        val fragments: Fragments
    ) {

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The TagFragment fields are written into the same object after __typename, not nested
            // under a separate key.
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val tagFragment: TagFragment
        ) {

            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                tagFragment.marshaller().marshal(writer)
            }
        }

        companion object {
            /**
             * Both entries name __typename. Index 0 reads the plain string, and index 1 is the key
             * passed to readConditional, whose block hands the object's reader to TagFragment.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            @Suppress("UNCHECKED_CAST")
            operator fun invoke(reader: ResponseReader): Tag {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val fragments = reader.readConditional<Fragments>(RESPONSE_FIELDS[1]) { _, reader ->
                    Fragments(TagFragment.invoke(reader))
                }
                return Tag(
                    __typename,
                    fragments
                )
            }
        }
    }

    /**
     * Writes the fields in the same index order that invoke reads them. The nullable description,
     * backgroundColor and backgroundTreatment fields may be written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], id)
        writer.writeString(RESPONSE_FIELDS[2], description)
        writer.writeString(RESPONSE_FIELDS[3], title)
        writer.writeString(RESPONSE_FIELDS[4], backgroundColor)
        writer.writeString(RESPONSE_FIELDS[5], backgroundTreatment)
        writer.writeString(RESPONSE_FIELDS[6], thumbnailURL)
        // A null tags list yields no items here, and a null element inside the list is written as
        // a null object through it?.marshaller().
        writer.writeList(RESPONSE_FIELDS[7], tags) { value, listItemWriter ->
            value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
        }
    }

    companion object {
        /**
         * Each selection in this text corresponds to one RESPONSE_FIELDS entry, and the
         * TagFragment spread under tags is why Tag reads a TagFragment.
         */
        val FRAGMENT_DEFINITION: String = "fragment ShowFragment on Show {\n" +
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

        /**
         * Array positions are shared by invoke and marshaller, so inserting or reordering an entry
         * means updating the indices in both.
         */
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forString("id", "id", null, false, null),
            ResponseField.forString("description", "description", null, true, null),
            ResponseField.forString("title", "title", null, false, null),
            ResponseField.forString("backgroundColor", "backgroundColor", null, true, null),
            ResponseField.forString("backgroundTreatment", "backgroundTreatment", null, true, null),
            ResponseField.forString("thumbnailURL", "thumbnailURL", null, false, null),
            ResponseField.forList("tags", "tags", null, true, null)
        )

        /**
         * Show is the only GraphQL type this fragment lists as applicable.
         */
        val POSSIBLE_TYPES = arrayOf("Show")

        @Suppress("UNCHECKED_CAST")
        operator fun invoke(reader: ResponseReader): ShowFragment {
            val __typename = reader.readString(RESPONSE_FIELDS[0])
            val id = reader.readString(RESPONSE_FIELDS[1])
            val description = reader.readString(RESPONSE_FIELDS[2])
            val title = reader.readString(RESPONSE_FIELDS[3])
            val backgroundColor = reader.readString(RESPONSE_FIELDS[4])
            val backgroundTreatment = reader.readString(RESPONSE_FIELDS[5])
            val thumbnailURL = reader.readString(RESPONSE_FIELDS[6])
            // Each list item is read as a nested object and built by Tag.invoke.
            val tags = reader.readList<Tag>(RESPONSE_FIELDS[7]) { listItemReader ->
                listItemReader.readObject<Tag> { reader -> Tag.invoke(reader) }
            }
            return ShowFragment(
                __typename,
                id,
                description,
                title,
                backgroundColor,
                backgroundTreatment,
                thumbnailURL,
                tags
            )
        }
    }
}
