// Bukkit API stand-in: a task of the stand-in scheduler.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long tick;
    boolean cancelled;

    BukkitTask(Runnable task, long tick) {
        this.task = task;
        this.tick = tick;
    }

    public void cancel() {
        cancelled = true;
    }

}
