/*
 * Runs a ResultRunnable on a Handler's thread and lets the caller block until its result is ready.
 * When called on that thread, the task runs at once; otherwise a NotifyRunnable is posted and
 * BlockingResult.get waits on its lock.
 */
package app.webview

import android.os.Handler
import android.os.Looper

object BlockingExecutor {
    fun <T> postAndWait(handler: Handler, task: ResultRunnable<T>): BlockingResult<T> {
        val wait = NotifyRunnable(task)
        val result = BlockingResult(task, wait)
        if (handler.looper == Looper.myLooper()) {
            task.run()
            wait.setDone(true)
        } else {
            handler.post(wait)
        }

        return result
    }


    class BlockingResult<T>(private val task: ResultRunnable<T>, private val notifier: NotifyRunnable) {

        /**
         * Loops until the task is done, swallowing interrupts. Calling this on the handler's
         * thread after a post would wait forever, since the posted task could never run.
         */
        fun get(): T? {
            synchronized(notifier.lock) {
                while (!notifier.isDone) {
                    try {
                        notifier.waitForDone()
                    } catch (ignored: InterruptedException) {

                    }

                }
            }

            return task.result
        }
    }


    class NotifyRunnable(private val task: Runnable) : Runnable {
        private var done: Boolean = false

        val lock = Object()

        fun setDone(value: Boolean) {
            this.done = value
        }

        val isDone: Boolean
            get() = done

        fun waitForDone() {
            this.lock.wait()
        }

        override fun run() {
            // Setting done and notifying under the same lock that get checks keeps a waiter from
            // missing the wakeup.
            synchronized(this.lock) {
                this.task.run()
                done = true
                this.lock.notifyAll()
            }
        }
    }


    abstract class ResultRunnable<T> : Runnable {
        var result: T? = null
    }
}
