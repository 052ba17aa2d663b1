/*
 * Maps the fields of the PostFragment GraphQL fragment, selected on Video, between a
 * ResponseReader or ResponseWriter and immutable data classes. The companion invoke functions read
 * each field in the order of their RESPONSE_FIELDS array, and each marshaller writes them back in
 * the same order. Tag and Show each read their own __typename and then build the nested
 * TagFragment or ShowFragment from that same reader, so those fragments' fields sit on the same
 * object as the typename. The field indexes used in invoke, marshaller and RESPONSE_FIELDS must
 * stay aligned, or values end up under the wrong keys.
 */
package fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.ResponseWriter

/**
 * Each property matches one selection in FRAGMENT_DEFINITION; description, imaTag and show are
 * nullable, matching the fields declared with optional set to true in RESPONSE_FIELDS.
 */
data class PostFragment(
  val __typename: String,
  val id: String,
  val publishedAt: Int,
  val description: String?,
  val duration: Int,
  val disableAds: Boolean,
  val imaTag: String?,
  val tags: List<Tag>,
  val shareURL: String,
  val thumbnailURL: String,
  val title: String,
  val url: String,
  val show: Show?
) : GraphqlFragment {
  /**
   * Writes every field, including __typename and the nulls of optional fields, using the same
   * indexes that invoke reads.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    writer.writeString(RESPONSE_FIELDS[1], id)
    writer.writeInt(RESPONSE_FIELDS[2], publishedAt)
    writer.writeString(RESPONSE_FIELDS[3], description)
    writer.writeInt(RESPONSE_FIELDS[4], duration)
    writer.writeBoolean(RESPONSE_FIELDS[5], disableAds)
    writer.writeString(RESPONSE_FIELDS[6], imaTag)
    // The lambda tolerates a null list and null items, writing each Tag through its own
    // marshaller.
    writer.writeList(RESPONSE_FIELDS[7], tags) { value, listItemWriter ->
      value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
    writer.writeString(RESPONSE_FIELDS[8], shareURL)
    writer.writeString(RESPONSE_FIELDS[9], thumbnailURL)
    writer.writeString(RESPONSE_FIELDS[10], title)
    writer.writeString(RESPONSE_FIELDS[11], url)
    // A null show reaches writeObject as a null marshaller.
    writer.writeObject(RESPONSE_FIELDS[12], show?.marshaller())
  }

  /**
   * Wrapper for one tags entry that keeps its __typename next to the TagFragment read from the
   * same object.
   */
  data class Tag(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written into the same writer after __typename, with no nested
      // object.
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
       * Both entries describe __typename; the second is only the key passed to readConditional.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forString("__typename", "__typename", null, false,
          null) )

      operator fun invoke(reader: ResponseReader): Tag {
        val __typename = reader.readString(RESPONSE_FIELDS[0])
        // The typename argument is ignored, so a TagFragment is built for every entry, reading
        // from the same reader.
        val fragments = reader.readConditional(RESPONSE_FIELDS[1]) { _, reader ->
          Fragments(
            tagFragment = TagFragment(reader)
          )
        }

        return Tag(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  data class Show(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val showFragment: ShowFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        showFragment.marshaller().marshal(writer)
      }
    }

    companion object {
      /**
       * As in Tag, both entries are __typename, and the second is the key handed to
       * readConditional.
       */
      private val RESPONSE_FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null,
          false, null), ResponseField.forString("__typename", "__typename", null, false,
          null) )

      operator fun invoke(reader: ResponseReader): Show {
        val __typename = reader.readString(RESPONSE_FIELDS[0])
        // ShowFragment is built for any show object, whatever its typename.
        val fragments = reader.readConditional(RESPONSE_FIELDS[1]) { _, reader ->
          Fragments(
            showFragment = ShowFragment(reader)
          )
        }

        return Show(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  companion object {
    /**
     * trimMargin strips each line up to and including the leading pipe and drops the blank final
     * line, leaving the fragment text sent with queries.
     */
    val FRAGMENT_DEFINITION: String = """fragment PostFragment on Video {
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
  """
        .trimMargin()

    /**
     * Index order is the contract: tags is 7 and show is 12, in both invoke and marshaller.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null)
      ,
      ResponseField.forString("id", "id", null, false, null)
      ,
      ResponseField.forInt("publishedAt", "publishedAt", null, false, null)
      ,
      ResponseField.forString("description", "description", null, true, null)
      ,
      ResponseField.forInt("duration", "duration", null, false, null)
      ,
      ResponseField.forBoolean("disableAds", "disableAds", null, false, null)
      ,
      ResponseField.forString("imaTag", "imaTag", null, true, null)
      ,
      ResponseField.forList("tags", "tags", null, false, null)
      ,
      ResponseField.forString("shareURL", "shareURL", null, false, null)
      ,
      ResponseField.forString("thumbnailURL", "thumbnailURL", null, false, null)
      ,
      ResponseField.forString("title", "title", null, false, null)
      ,
      ResponseField.forString("url", "url", null, false, null)
      ,
      ResponseField.forObject("show", "show", null, true, null)
    )

    /**
     * Only Video objects can satisfy this fragment, matching the type condition in
     * FRAGMENT_DEFINITION.
     */
    val POSSIBLE_TYPES: Array<String> = arrayOf("Video")

    /**
     * Reads the fields in index order 0 to 12 and then passes them to the primary constructor by
     * name.
     */
    operator fun invoke(reader: ResponseReader): PostFragment {
      val __typename = reader.readString(RESPONSE_FIELDS[0])
      val id = reader.readString(RESPONSE_FIELDS[1])
      val publishedAt = reader.readInt(RESPONSE_FIELDS[2])
      val description = reader.readString(RESPONSE_FIELDS[3])
      val duration = reader.readInt(RESPONSE_FIELDS[4])
      val disableAds = reader.readBoolean(RESPONSE_FIELDS[5])
      val imaTag = reader.readString(RESPONSE_FIELDS[6])
      // Each list item is read as an object and turned into a Tag through Tag.invoke on the item's
      // reader.
      val tags = reader.readList(RESPONSE_FIELDS[7]) { listItemReader -> listItemReader.readObject { reader -> Tag(reader) } }
      val shareURL = reader.readString(RESPONSE_FIELDS[8])
      val thumbnailURL = reader.readString(RESPONSE_FIELDS[9])
      val title = reader.readString(RESPONSE_FIELDS[10])
      val url = reader.readString(RESPONSE_FIELDS[11])
      // The type argument is given explicitly because the lambda's result alone also fits the
      // nullable Show declared for the field.
      val show = reader.readObject<Show>(RESPONSE_FIELDS[12]) { reader -> Show(reader) }
      return PostFragment(
        __typename = __typename,
        id = id,
        publishedAt = publishedAt,
        description = description,
        duration = duration,
        disableAds = disableAds,
        imaTag = imaTag,
        tags = tags,
        shareURL = shareURL,
        thumbnailURL = thumbnailURL,
        title = title,
        url = url,
        show = show
      )
    }
  }
}
