/*
 * A fun interface, so callers can pass a lambda taking the progress value.
 */
package core

fun interface ProgressTracker {
    fun updateProgress(progress: Int)
}
