/*
 * Wraps an upstream flow of queries so that collecting it yields the lists loaded by
 * WithContextCollector.
 */
package app.flow

import app.Query
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WithContextFlow<T>(
    private val upstream: Flow<Query<T>>,
    private val context: CoroutineContext,
) : Flow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        // Nothing runs until collect is called, and each call collects upstream anew.
        upstream.collect(WithContextCollector(collector, context))
    }
}
