/*
 * Checks how ChannelReplyHandler turns a raw reply into the Result passed to its callback. The
 * deliver helper builds a fresh handler that appends to the shared received list, and outcome
 * reduces that single result to a value the tests can compare. The index tests sweep -1..28 and
 * show that the index never changes the outcome.
 */
package app.messaging

import app.channel.ReplyCallback
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ChannelReplyHandlerTest {

    private val received = mutableListOf<Result<Unit>>()

    /** Delivers [reply] as the channel does and returns what the callback received. */
    private fun deliver(reply: Any?, index: Int = 0): List<Result<Unit>> {
        // Clearing first keeps results from an earlier delivery, including one that threw, out of
        // this call's list.
        received.clear()
        val channel: ReplyCallback = ChannelReplyHandler({ received.add(it) }, "orders", index)
        channel.onMessage(reply)
        return received.toList()
    }

    /** "success", or the failure's code, message and details. */
    private fun outcome(reply: Any?, index: Int = 0): Any? {
        // single fails the test when the callback runs zero times or more than once for one reply.
        val result = deliver(reply, index).single()
        val error = result.exceptionOrNull() ?: return "success"
        error as PlatformGenericError
        return listOf(error.code, error.message, error.details)
    }

    @Test
    fun `a list of at most one element is success`() {
        assertEquals(listOf(Result.success(Unit)), deliver(listOf<Any?>()))
        assertEquals(listOf(Result.success(Unit)), deliver(listOf("only")))
    }

    @Test
    fun `an error reply is a failure carrying code, message and details`() {
        assertEquals(listOf("E1", "msg", "more"), outcome(listOf("E1", "msg", "more")))
        // A null third element comes through as null details, not an empty string.
        assertEquals(listOf("E1", "msg", null), outcome(listOf("E1", "msg", null)))
    }

    @Test
    fun `a reply that is not a list is the channel-error failure`() {
        // With no list to read, the code and message are fixed and name the channel, and details
        // are an empty string rather than null.
        assertEquals(
            listOf("channel-error", "Unable to establish connection on channel: 'orders'.", ""),
            outcome(null)
        )
    }

    @Test
    fun `every index gives the same outcome as index 0`() {
        val replies = listOf(listOf<Any?>(), listOf("x"), listOf("E1", "msg", "more"), listOf("E1", "msg", null), "text")
        for (index in -1..28) {
            for (reply in replies) {
                assertEquals(outcome(reply, 0), outcome(reply, index), "index $index, reply $reply")
            }
        }
    }

    @Test
    fun `a malformed error reply throws before the callback at every index`() {
        for (index in -1..28) {
            // A two-element list is too short to hold details, so delivery throws instead of
            // reporting a failure.
            assertThrows<IndexOutOfBoundsException> { deliver(listOf("E1", "msg"), index) }
            // received stays empty, which shows the throw happens before the callback runs.
            assertTrue(received.isEmpty(), "index $index")
            assertThrows<ClassCastException> { deliver(listOf(1, "msg", "more"), index) }
            assertTrue(received.isEmpty(), "index $index")
        }
    }
}
