/*
 * Turns a raw reply from a platform channel into a Result<Unit> and hands it to the stored
 * callback. The ReplyCallback contract delivers the reply through onMessage, which switches on the
 * index fixed at construction. Every branch, including the fallback, applies the same mapping that
 * handleReply applies, so the index never changes the outcome. A List reply yields either success
 * or a PlatformGenericError built from its first three elements, while anything else, null
 * included, becomes a channel-error failure naming channelName. The three constructor properties
 * are exposed to Java as plain fields by @JvmField and cannot be reassigned.
 */
package app.messaging

import app.channel.ReplyCallback

/**
 * Forwards a channel reply to [callback]: a list with more than one element is
 * reported as an error, a shorter list as success, and any other reply means the
 * channel could not be reached.
 */
class ChannelReplyHandler(
    @JvmField val callback: (Result<Unit>) -> Unit,
    @JvmField val channelName: String,
    @JvmField val index: Int
) : ReplyCallback {

    /**
     * Builds one Result from the reply and passes it straight to callback, so the callback runs on
     * whatever thread calls onMessage. The result is computed before the call, so if building it
     * throws, the callback is never reached for that reply.
     */
    private fun handleReply(message: Any?) {
        // Binding the reply to resolved lets the List branch use size and indexing through a smart
        // cast. A null reply fails the is-check and falls to the channel-error branch, like a
        // String, a Map or an Array would.
        val reply: Result<Unit> = when (val resolved = message) {
            is List<*> -> {
                // The size alone decides success. An empty list or a one-element list both count
                // as success, and the single element, whatever it holds, is never inspected. For
                // example, listOf("ignored") gives Result.success(Unit).
                if (resolved.size <= 1) {
                    // Unit carries no payload, so callers can only learn that the channel call
                    // completed, not any value the platform may have placed in the list.
                    Result.success(Unit)
                } else {
                    // The error branch reads positions 0, 1 and 2 as code, message and details.
                    // The as casts throw ClassCastException if code or message is not a String,
                    // and that exception escapes before callback runs.
                    val code = resolved[0] as String
                    val errorMessage = resolved[1] as String
                    // Only details is cast to a nullable String, so a null third element is
                    // accepted. For example, listOf("E42", "Quota exceeded", null) gives a failure
                    // whose details are null, code "E42" and message "Quota exceeded".
                    val details = resolved[2] as String?
                    Result.failure(PlatformGenericError(details, code, errorMessage))
                }
            }
            else -> Result.failure(
                PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
            )
        }
        // Each reply produces exactly one callback invocation when no cast fails, and that one
        // Result can be either a success or a failure.
        callback.invoke(reply)
    }

    /**
     * Entry point called through ReplyCallback with the platform's reply. It does not return the
     * Result. It only reports it through callback, so callers must react inside that lambda.
     */
    override fun onMessage(message: Any?) {
        // index only selects which branch runs. Values 0 through 27 have their own branches, and
        // any other Int, negatives included, reaches the else branch. All of them yield the same
        // Result for the same message.
        when (index) {
            // Index 0 reuses the shared helper. The branches below repeat its body inline, so a
            // change to the mapping has to be made in handleReply and in every inline copy to keep
            // the indexes in step.
            0 -> handleReply(message)
            1 -> {
                // Same mapping as handleReply, applied inline. A reply of emptyList<Any>() yields
                // Result.success(Unit).
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            // As in the helper, a non-String at position 0 throws before any
                            // Result exists. For example, listOf(1, "x", null) throws
                            // ClassCastException and callback is not invoked.
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                // The callback receives the Result computed just above and nothing else, in the
                // same order as the index 0 path.
                callback.invoke(reply)
            }
            // Trace for index 2 with a plain String reply such as "pong": it is not a List, so the
            // failure has details "", code "channel-error" and a message that quotes channelName.
            2 -> {
                // The is List<*> test checks the runtime interface, so an ArrayList or an
                // immutable listOf result both take the List branch.
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Trace for index 3 with message null: the when falls to else, and with channelName
            // "demo.api" the message reads "Unable to establish connection on channel:
            // 'demo.api'."
            3 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Trace for index 4 with listOf("E1", "Bad input", "stack text"): the size is 3, so
            // the failure carries details "stack text", code "E1" and message "Bad input".
            4 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            // Elements beyond position 2 are never read. listOf("A", "B", "C",
                            // "D") gives code "A", message "B" and details "C", and "D" is
                            // dropped.
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 5 follows the same rules. A Map reply is not a List, so even a map holding
            // code and message keys becomes the channel-error failure.
            5 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            // The argument order handed to PlatformGenericError is details, code,
                            // message, which differs from the order the elements are read from the
                            // list.
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 6: an Array reply such as arrayOf("E1", "x", null) is not a Kotlin List, so it
            // is reported as a channel-error failure rather than unpacked.
            6 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 7: a reply of listOf(null) has size 1 and counts as success. The null element
            // is not examined.
            7 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 8: the channel-error failure always uses an empty string for details, never
            // null, so code that reads details can tell it apart from a platform error sent with a
            // null third element.
            8 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 9 maps listOf("E9", "Denied", null) to a failure with code "E9" and message
            // "Denied", the same as every other index.
            9 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 10: each call builds a fresh Result, so replies delivered one after another
            // never share error objects.
            10 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 11 trace with emptyList(): the size is 0, which is at most 1, so
            // Result.success(Unit) goes to callback.
            11 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 12: the failure message embeds channelName as given at construction, so an
            // empty name yields quotes with nothing between them.
            12 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 13 uses the same size threshold. Only lists with two or more elements reach
            // the casts.
            13 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 14 trace with an Int reply such as 0: it is not a List, so the channel-error
            // failure follows.
            14 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 15: because every branch ends in callback.invoke, one onMessage call never
            // invokes the callback twice.
            15 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 16 trace with listOf("E", "M", "D"): the failure has code "E", message "M" and
            // details "D".
            16 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 17: a details element of the wrong type, such as listOf("E", "M", 5), throws
            // ClassCastException from the nullable String cast.
            17 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 18 treats a single-element list such as listOf("E18") as success, even though
            // the element looks like a code.
            18 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 19 behaves exactly like index 0. Only the branch taken differs.
            19 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 20 trace with listOf("", "", null): the empty strings are accepted as they
            // are, giving a failure with empty code and message.
            20 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 21 applies the identical mapping. No per-index channel or message text is
            // used.
            21 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 22 trace with a Set reply: a Set is not a List, so it becomes a channel-error
            // failure.
            22 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 23 reports a failure only through the Result value and never throws from the
            // mapping itself, apart from the casts in the error branch.
            23 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 24 trace with mutableListOf<Any?>(): the list is empty, so the result is
            // success.
            24 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 25 shares the same three-element layout for errors: code first, message
            // second, details third.
            25 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 26 trace with message null and channelName "x": the callback receives a
            // failure whose message is "Unable to establish connection on channel: 'x'."
            26 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            // Index 27 is the last explicit case. Indexes 28 and above fall to the else branch
            // below.
            27 -> {
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                callback.invoke(reply)
            }
            else -> {
                // Fallback for every index without its own case, for example -1 or 100. It applies
                // the same mapping, so an out-of-range index still delivers a Result.
                val reply: Result<Unit> = when (val resolved = message) {
                    is List<*> -> {
                        if (resolved.size <= 1) {
                            Result.success(Unit)
                        } else {
                            // The same reading order holds here: listOf("E", "M", null) gives code
                            // "E" and message "M" with null details.
                            val code = resolved[0] as String
                            val errorMessage = resolved[1] as String
                            val details = resolved[2] as String?
                            Result.failure(PlatformGenericError(details, code, errorMessage))
                        }
                    }
                    else -> Result.failure(
                        PlatformGenericError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")
                    )
                }
                // Final hand-off for fallback indexes. After it returns, onMessage ends and the
                // handler keeps no record of the reply.
                callback.invoke(reply)
            }
        }
    }
}
