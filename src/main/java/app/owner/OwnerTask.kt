/*
 * Contract for a task that run suspends on with an owner, and that dispose releases with a
 * possibly null owner.
 */
package app.owner

/**
 * 任务
 * */
interface OwnerTask {

    suspend fun run(owner: Any)

    fun dispose(owner: Any?)

}
