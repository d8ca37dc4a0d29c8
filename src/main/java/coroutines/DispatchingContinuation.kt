/*
 * Wraps a continuation so that its resumption runs as a Runnable on the dispatcher's threads
 * instead of the caller's. The result is captured in that Runnable, and the context stays the
 * wrapped one's.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Resumes the wrapped continuation through the dispatcher. */
class DispatchingContinuation(
    private val dispatcher: CoroutineDispatcher,
    private val continuation: Continuation<Any?>
) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
    }
}
