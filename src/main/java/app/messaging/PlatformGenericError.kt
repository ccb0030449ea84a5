package app.messaging

/**
 * The error carried by a failed Result: [code] and [message] say what went wrong, and [details]
 * holds any further information the channel sent, which may be null.
 */
class PlatformGenericError(
    val details: String?,
    val code: String,
    override val message: String
) : Throwable(message)
