/*
 * Feeds a ChannelReplyHandler three replies by hand, as a channel would, and prints whether each
 * one reached the callback as success or as a PlatformGenericError.
 */
package app.example

import app.channel.ReplyCallback
import app.messaging.ChannelReplyHandler
import app.messaging.PlatformGenericError

/** Plays the channel's part: hands a handler a success reply, an error reply and a non-list reply. */
fun main() {
    val channel: ReplyCallback = ChannelReplyHandler({ result ->
        result.onSuccess { println("success") }
        result.onFailure {
            val error = it as PlatformGenericError
            println("failure: code=${error.code}, message=${error.message}, details=${error.details}")
        }
    }, "orders", 0)
    channel.onMessage(listOf<Any?>())
    channel.onMessage(listOf("E42", "Order not found", "id 7"))
    // A reply that is not a list fails with the channel-error code.
    channel.onMessage("not a list")
}
