package app

/** Told by a [Query] when its results may have changed. */
fun interface QueryListener {
    /** Called after a change to the query's results. */
    fun onQueryChanged()
}
