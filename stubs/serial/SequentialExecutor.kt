// Stand-in for a serial executor (library internal, unidentified): runs its tasks one at a time on [executor]; next starts the following one.
package serial

import app.tasks.MultiTaskRunnable
import java.util.concurrent.Executor

class SequentialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(task: Runnable) {
        tasks.addLast(MultiTaskRunnable(this, 18, task))
        if (active == null) next()
    }

    @Synchronized
    fun next() {
        active = tasks.removeFirstOrNull()
        active?.let { executor.execute(it) }
    }
}
