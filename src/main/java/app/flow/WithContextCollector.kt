/*
 * Loads each incoming query with awaitList on the given context and emits the resulting list
 * downstream.
 */
package app.flow

import app.Query
import app.query.await.awaitList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class WithContextCollector<T>(
    private val downstream: FlowCollector<List<T>>,
    private val context: CoroutineContext,
) : FlowCollector<Query<T>> {
    override suspend fun emit(value: Query<T>) {
        // Upstream waits until this list has been emitted, so queries are loaded one after
        // another.
        downstream.emit(withContext(context) {
            value.awaitList()
        })
    }
}
