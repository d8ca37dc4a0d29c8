/*
 * After start, run executes the block once on the new thread.
 */
package tasks

/** A thread that runs the given block. */
class TaskThread(private val block: () -> Unit) : Thread() {
    override fun run() {
        block()
    }
}
