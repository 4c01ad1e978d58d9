/*
 * Delivers one delayed tick per start() call to a listener, through a Handler message with the
 * given what code. It repeats only when start() is called again, for example from onTick.
 * tickCount rises on each start(), so the first tick reports 1. running is false from start()
 * until the tick fires, and after stop().
 */
package team.anterra.player.ui;

import android.os.Handler;
import android.os.Message;

public class RepeatingTimer {
	
	public interface TickListener {
		public void onTick(int tickCount);
	}
	
	private Handler handler;
	private TickListener tickListener;
	private long interval;
	private long initialInterval;
	private int messageWhat;
	private boolean running;
	private int tickCount;
	
	public RepeatingTimer(int what, long interval) {
		System.currentTimeMillis();
		init(what, interval, null);
	}
	public RepeatingTimer(int what, long interval, TickListener listener) {
		System.currentTimeMillis();
		init(what, interval, listener);
	}
	public RepeatingTimer(long interval, TickListener listener) {
		System.currentTimeMillis();
		init(0, interval, listener);
	}
	
	private void init(int what, long interval, TickListener listener) {
		tickCount = 0;
		messageWhat = what;
		running = true;
		this.interval = interval;
		this.initialInterval = interval;
		this.tickListener = listener;
		// The no-argument Handler binds to the looper of the constructing thread, and ticks arrive
		// on that thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				running = true;
				if (tickListener != null) {
					tickListener.onTick(tickCount);
				}
			}
		};
	}
	
	/**
	 * Does not cancel a tick that is already pending.
	 */
	public void reset() {
		tickCount = 0;
		interval = initialInterval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public void setTickListener(TickListener listener) {
		this.tickListener = listener;
	}
	
	public int getTickCount() {
		return tickCount;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void stop() {
		running = false;
		handler.removeMessages(messageWhat);
	}
	/**
	 * Example: with interval 1000, a start() call gives onTick(1) after one second, and calling
	 * start() again inside onTick gives 2, 3 and so on.
	 */
	public void start() {
		running = false;
		handler.removeMessages(messageWhat);
		handler.sendEmptyMessageDelayed(messageWhat, interval);
		tickCount++;
	}
	
	
	
}
