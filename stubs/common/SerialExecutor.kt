// Stand-in for the executor CameraX's surface-list timeout posts to (library internal): runs each task at once, in order.
package common

import java.util.concurrent.Executor

class SerialExecutor : Executor {
    @Synchronized
    override fun execute(task: Runnable) = task.run()
}
