// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks run by server ticks, in the order they were scheduled; a task that throws is reported and the others go on. */
public class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /** A period below 1 but not negative runs every tick. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, delay, period < 0 ? -1 : Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public void cancelTask(int taskId) {
        for (Task task : new ArrayList<>(tasks))
            if (task.id == taskId)
                task.cancel();
    }

    /** Runs the tasks due at the next tick. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick)
                continue;
            try {
                task.runnable.run();
            } catch (Throwable t) {
                System.out.println("Task #" + task.id + " for " + task.plugin.getName() + " generated an exception");
                t.printStackTrace(System.out);
            }
            if (task.period > 0)
                task.nextRun = currentTick + task.period;
            else
                task.cancel();
        }
    }
}
