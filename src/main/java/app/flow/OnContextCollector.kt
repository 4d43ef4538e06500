/*
 * Loads each incoming query with awaitOne on the given context and emits that single result
 * downstream.
 */
package app.flow

import app.Query
import app.query.await.awaitOne
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class OnContextCollector<T>(
    private val downstream: FlowCollector<T>,
    private val context: CoroutineContext,
) : FlowCollector<Query<T>> {
    override suspend fun emit(value: Query<T>) {
        // Downstream emit runs only after withContext returns, back in the collecting coroutine's
        // own context.
        downstream.emit(withContext(context) {
            value.awaitOne()
        })
    }
}
