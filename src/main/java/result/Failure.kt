package result

import java.io.Serializable

/** A failed result that holds the exception it failed with. */
class Failure(@JvmField val exception: Throwable) : Serializable
