package coroutines

import kotlinx.coroutines.CoroutineDispatcher

/** The continuation interceptor that dispatches a block to run. */
typealias Dispatcher = CoroutineDispatcher
