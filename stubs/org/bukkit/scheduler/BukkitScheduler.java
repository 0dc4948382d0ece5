// Bukkit API stand-in: runs tasks on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay));
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        currentTick++;
        List<BukkitTask> due = tasks.stream().filter(t -> t.tick <= currentTick).toList();
        tasks.removeAll(due);
        // Checked one by one, so a task may still cancel another that is due on the same tick.
        due.stream().filter(t -> !t.cancelled).forEach(t -> t.task.run());
    }

}
