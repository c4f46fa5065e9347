/*
 * Checks MutableState delivery and EventsLoop scheduling on a real loop thread named state-test,
 * while Robolectric holds the clock still. Delivery and scheduled blocks run on that thread, so
 * tests call drain() or wait on a latch before asserting. tearDown quits the loop's looper and
 * joins its thread, so no loop outlives its test.
 */
package com.zalsavel.android.commons.state

import android.os.Looper
import com.zalsavel.android.commons.thread.EventsLoop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class MutableStateTest {

    private val loop = EventsLoop.create("state-test")

    /** The loop's thread ends: its looper quits once what was posted before has run. */
    @After
    fun tearDown() {
        val thread = AtomicReference<Thread>()
        val quit = CountDownLatch(1)
        // quitSafely lets everything already queued run first; the thread is captured here so it
        // can be joined afterwards.
        loop.post { thread.set(Thread.currentThread()); Looper.myLooper()!!.quitSafely(); quit.countDown() }
        assertTrue(quit.await(5, TimeUnit.SECONDS))
        thread.get().join(5000)
    }

    /** Waits until everything posted to the loop so far has run. */
    private fun drain() {
        val latch = CountDownLatch(1)
        // Posts run in order, so once this block runs, every earlier post has run.
        loop.post { latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun observersOnALoopGetTheCurrentValueThenEachUpdateInOrderOnThatLoop() {
        val changes = mutableListOf<Pair<Int, Int>>()
        // The lambda is the mutator, called with the old and new value on each real change.
        val state = MutableState.create(0) { old, new -> changes += old to new }
        val seen = mutableListOf<Pair<Int, String>>()
        val observer = StateObserver<Int> { seen += it to Thread.currentThread().name }

        // Adding the observer delivers the current 0 first; the updates add 1, 2 and 3, giving 1,
        // 3 and 6.
        state.addObserver(observer, loop)
        (1..3).forEach { n -> state.update { it + n } }
        // Returning the same value object is no change: no mutator call, no delivery.
        state.update { it }
        drain()

        assertEquals(listOf(0, 1, 3, 6), seen.map { it.first })
        assertTrue(seen.all { it.second == "state-test" })
        assertEquals(listOf(0 to 1, 1 to 3, 3 to 6), changes)

        // After removal, the update to 7 changes the value but delivers nothing, so seen keeps its
        // four entries.
        state.removeObserver(observer)
        state.update { 7 }
        drain()
        assertEquals(4, seen.size)
        assertEquals(7, state.value)
    }

    @Test
    fun scheduledBlocksRunAfterTheirDelayUnlessCancelled() {
        val ran = mutableListOf<String>()
        val done = CountDownLatch(1)
        // Blocks are keyed by tag, so cancel("dropped") removes the 50 ms block before the clock
        // moves.
        loop.schedule("dropped", 50, TimeUnit.MILLISECONDS) { ran += "dropped" }
        loop.schedule("kept", 100, TimeUnit.MILLISECONDS) { ran += "kept"; done.countDown() }
        loop.cancel("dropped")
        // Robolectric's clock stands still until the test moves it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))

        // Advancing 100 ms makes "kept" due; the latch waits in real time for the loop thread to
        // run it.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("kept"), ran)
    }
}
