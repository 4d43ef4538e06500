/*
 * Wraps an upstream flow of queries so that collecting it passes every query through
 * OnContextCollector.
 */
package app.flow

import app.Query
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnContextFlow<T>(
    private val upstream: Flow<Query<T>>,
    private val context: CoroutineContext,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collect call builds a fresh collector and collects upstream again from its start.
        upstream.collect(OnContextCollector(collector, context))
    }
}
