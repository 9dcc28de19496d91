// Stand-in for Bukkit's scheduler: tasks run on the server's ticks, which the console drives.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private static class Task {

		private final Plugin plugin;
		private final Runnable task;
		private final long period;
		private long next;

		private Task(Plugin plugin, Runnable task, long next, long period) {
			this.plugin = plugin;
			this.task = task;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	// Runs on the next tick.
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		tasks.add(new Task(plugin, task, tick + 1, 0));
	}

	public void scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, tick + Math.max(delay, 1), Math.max(period, 1)));
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/**
	 * Runs the tasks due on the next tick; one that throws is logged and the others still run.
	 */
	public void tick() {
		tick++;
		for(Task task : new ArrayList<>(tasks)) {
			if(task.next != tick || !tasks.contains(task)) {
				continue;
			}
			if(task.period > 0) {
				task.next += task.period;
			} else {
				tasks.remove(task);
			}
			try {
				task.task.run();
			} catch(RuntimeException e) {
				e.printStackTrace();
				Bukkit.getConsoleSender().sendMessage("Task of " + task.plugin.getDescription().getName() + " threw " + e);
			}
		}
	}
}
