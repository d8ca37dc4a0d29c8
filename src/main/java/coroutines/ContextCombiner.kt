/*
 * Passed to CoroutineContext.fold, this step rebuilds a context one element at a time. invoke
 * reads no field, so the result does not depend on kind.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * The fold step of a context sum. Kind 1, the only one used, adds the element to the accumulated
 * context and replaces an element with the same key.
 */
class ContextCombiner(val kind: Int) : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override fun invoke(accumulated: CoroutineContext, element: CoroutineContext.Element): CoroutineContext =
        accumulated + element
}
