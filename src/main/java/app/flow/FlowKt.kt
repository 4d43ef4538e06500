package app.flow

import app.Query
import app.QueryListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Returns a flow that emits this [Query] once and then again after each
 * change reported to its listener.
 */
fun <T> Query<T>.asChannelFlow(): Flow<Query<T>> {
    return flow {
        // Conflated: pending change signals merge into one, so a burst during a slow emit causes a
        // single re-emission. The initial send triggers the first emit.
        val channel = Channel<Unit>(Channel.CONFLATED)
            .apply { trySend(Unit) }
        val listener = QueryListener {
            channel.trySend(Unit)
        }
        // Added after the initial signal is queued, so a change arriving first is covered by that
        // pending signal.
        addListener(listener)
        try {
            // Initially, run this block and then on as
            // many subsequent changes to the query as possible
            for (signal in channel) {
                // Emits this query to collectors
                emit(this@asChannelFlow)
            }
        } finally {
            // Runs on completion, failure or cancellation, so the listener never outlives
            // collection.
            removeListener(listener)
        }
    }
}

/** Maps each emitted query to its single result, loaded on [context]. */
fun <T> Flow<Query<T>>.flowOn(context: CoroutineContext): Flow<T> =
    OnContextFlow(this, context)

/** Maps each emitted query to its list of results, loaded on [context]. */
fun <T> Flow<Query<T>>.toListFlowOn(context: CoroutineContext): Flow<List<T>> =
    WithContextFlow(this, context)
