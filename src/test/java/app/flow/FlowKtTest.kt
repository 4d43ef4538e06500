/*
 * Tests a Query's flows and awaitOne with kotlin.test under runBlocking. The flow tests expect a
 * new emission after notifyChanged, loads on a given dispatcher with emission on the collector's
 * thread, and one re-emission for a burst of changes.
 */
package app.flow

import app.Query
import app.query.await.awaitOne
import java.util.concurrent.Executors
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class FlowKtTest {
    /**
     * One thread named "loader", so queryOf can check that a load ran on it; it is closed after
     * each test.
     */
    private val loader = Executors.newSingleThreadExecutor { Thread(it, "loader") }.asCoroutineDispatcher()

    @AfterTest
    fun close() = loader.close()

    /** A query over [items] whose loads fail unless they run on [loader]. */
    private fun <T> queryOf(items: () -> List<T>) = Query {
        // A load on any other thread fails with IllegalStateException.
        check(Thread.currentThread().name.startsWith("loader")) { "loaded off the given context" }
        items()
    }

    @Test(timeout = 10_000)
    fun listFlowEmitsTheNewListAfterAChange() = runBlocking {
        val items = mutableListOf("a")
        val query = queryOf { items.toList() }
        // take(2) stops after the first ["a"] and then ["a", "b"], which loads after onEach adds
        // "b" and notifies.
        val lists = query.asChannelFlow().toListFlowOn(loader).take(2)
            .onEach { items += "b"; query.notifyChanged() }
            .toList()
        assertEquals(listOf(listOf("a"), listOf("a", "b")), lists)
    }

    @Test(timeout = 10_000)
    fun singleFlowLoadsOnContextAndEmitsInCollectorContext() = runBlocking {
        val collector = Thread.currentThread()
        val result = queryOf { listOf("one") }.asChannelFlow().flowOn(loader)
            .onEach { assertEquals(collector, Thread.currentThread()) }
            .first()
        assertEquals("one", result)
    }

    @Test(timeout = 10_000)
    fun burstOfChangesDuringOneEmitGivesOneReEmission() = runBlocking {
        val query = Query { listOf(1) }
        var emits = 0
        // The collection never ends on its own, so the 300 ms timeout stops it.
        withTimeoutOrNull(300) {
            query.asChannelFlow().collect { if (++emits == 1) repeat(3) { query.notifyChanged() } }
        }
        assertEquals(2, emits)
    }

    @Test
    fun awaitOneFailsUnlessExactlyOneResult() = runBlocking<Unit> {
        // single() throws NoSuchElementException for an empty list and IllegalArgumentException
        // for two or more elements.
        assertFailsWith<NoSuchElementException> { Query { emptyList<Int>() }.awaitOne() }
        assertFailsWith<IllegalArgumentException> { Query { listOf(1, 2) }.awaitOne() }
    }
}
