package app.query.await

import app.Query

/** Loads the query's results. */
suspend fun <T> Query<T>.awaitList(): List<T> = load()

/** Loads the query's only result; fails when there is none or more than one. */
suspend fun <T> Query<T>.awaitOne(): T = load().single()
