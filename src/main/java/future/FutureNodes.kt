package future

/** A future whose value and waiters IconSupport's abstract members update. */
class PendingFuture

/** A node in a future's list of listeners. */
class ListenerNode

/** A node in a future's list of waiting threads. */
class WaiterNode
