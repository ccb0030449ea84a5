/*
 * Declares the one-method callback through which a channel passes on each reply.
 */
package app.channel

/**
 * Receives the replies of a message channel. The channel calls [onMessage] once for each reply it
 * delivers; message is the raw reply, which may be null.
 */
interface ReplyCallback {
    fun onMessage(message: Any?)
}
