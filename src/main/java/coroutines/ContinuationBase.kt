/*
 * Subclasses supply resumeWith. Reading context throws if savedContext is null, and
 * interceptedContinuation starts null until an interception fills it.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A continuation that keeps its context and the result of IconSupport.intercepted. */
abstract class ContinuationBase(@JvmField val savedContext: CoroutineContext?) : Continuation<Any?> {
    @JvmField
    var interceptedContinuation: Continuation<Any?>? = null

    override val context: CoroutineContext
        get() = savedContext!!
}
