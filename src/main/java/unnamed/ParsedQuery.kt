/*
 * Gives every query that implements it both parse overloads. The one-argument form passes the
 * default scalar adapters to the two-argument form, and that form hands the source to
 * SimpleOperationResponseParser.
 */
package unnamed

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.apollographql.apollo.response.ScalarTypeAdapters
import okio.BufferedSource

/** The two parse methods of Apollo 1.2.2's Operation, which the generated queries lack. */
interface ParsedQuery<D : Operation.Data, T, V : Operation.Variables> : Query<D, T, V> {
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<T> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<T> = parse(source, ScalarTypeAdapters.DEFAULT)
}
