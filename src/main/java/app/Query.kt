package app

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A query whose results can change: [load] gives its current results, and
 * [notifyChanged] tells its listeners that they changed.
 */
class Query<T>(
    internal val load: suspend () -> List<T>,
) {
    // Thread-safe: flows add and remove listeners from other threads.
    private val listeners = CopyOnWriteArrayList<QueryListener>()

    /** Registers [listener] to hear of each change. */
    fun addListener(listener: QueryListener) {
        // Duplicates are kept, so a listener added twice hears each change twice.
        listeners.add(listener)
    }

    /** Unregisters [listener]. */
    fun removeListener(listener: QueryListener) {
        listeners.remove(listener)
    }

    /** Tells every listener that the results changed. */
    fun notifyChanged() {
        // Iterates a snapshot; listeners added or removed meanwhile do not affect this pass.
        listeners.forEach { it.onQueryChanged() }
    }
}
