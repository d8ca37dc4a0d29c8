package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Resumes the wrapped continuation through the dispatcher. */
class DispatchingContinuation(
    private val dispatcher: Dispatcher,
    private val continuation: Continuation<Any?>
) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
    }
}
