/*
 * Stand-in for the framework's FastTimers: one-shot and repeating timed tasks. The thread that drives them
 * asks timeout(now) how long it may wait and calls run(now), which executes what is due on that thread
 * (BotClient's selector loop, AppTimers' "AE.timer" thread, the game server's timer thread).
 */
package com.ralretia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class FastTimers {

	public interface Task {
		void execute(long now);

		void release();
	}

	public static class SubTimer {
		private final Task fTask;
		private final long fPeriod;
		private final boolean fRepeat;
		private final long fOrder;
		private long fWhen;
		private boolean fReleased;

		private SubTimer(Task task, long when, long period, boolean repeat, long order) {
			fTask = task;
			fWhen = when;
			fPeriod = period;
			fRepeat = repeat;
			fOrder = order;
		}
	}

	private final PriorityQueue<SubTimer> fTimers = new PriorityQueue<>(
			(a, b) -> a.fWhen != b.fWhen ? Long.compare(a.fWhen, b.fWhen) : Long.compare(a.fOrder, b.fOrder));
	private long fCount;

	/**
	 * Schedules a task delay ms after start (0: from now); a repeating task then runs every delay ms.
	 */
	public synchronized SubTimer create(long start, Task task, long delay, boolean repeat) {
		long from = start > 0 ? start : System.currentTimeMillis();
		SubTimer timer = new SubTimer(task, from + Math.max(0, delay), Math.max(1, delay), repeat, fCount++);
		fTimers.add(timer);
		return timer;
	}

	public void cancel(SubTimer timer) {
		if (timer == null)
			return;
		synchronized (this) {
			fTimers.remove(timer);
		}
		release(timer);
	}

	/**
	 * @return ms until the next task is due (at least 1), or 0 when nothing is scheduled
	 */
	public synchronized long timeout(long now) {
		SubTimer next = fTimers.peek();
		if (next == null)
			return 0;
		return Math.max(1, next.fWhen - now);
	}

	/**
	 * Executes, on the calling thread, every task due at now.
	 */
	public void run(long now) {
		List<SubTimer> due = new ArrayList<>();
		synchronized (this) {
			while (!fTimers.isEmpty() && fTimers.peek().fWhen <= now) {
				SubTimer timer = fTimers.poll();
				due.add(timer);
				if (timer.fRepeat) {
					timer.fWhen = Math.max(timer.fWhen + timer.fPeriod, now + 1);
					fTimers.add(timer);
				}
			}
		}
		for (SubTimer timer : due) {
			try {
				timer.fTask.execute(now);
			} catch (RuntimeException e) {
				Log.logError("FastTimers: task failed: " + e);
				Log.logDebug(e);
			}
			if (!timer.fRepeat)
				release(timer);
		}
	}

	public void destroy() {
		List<SubTimer> all;
		synchronized (this) {
			all = new ArrayList<>(fTimers);
			fTimers.clear();
		}
		for (SubTimer timer : all)
			release(timer);
	}

	private void release(SubTimer timer) {
		synchronized (timer) {
			if (timer.fReleased)
				return;
			timer.fReleased = true;
		}
		timer.fTask.release();
	}
}
