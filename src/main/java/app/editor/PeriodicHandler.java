/*
 * Handler that, once any message reaches it, posts a what-0 message back to itself every
 * intervalMs and calls each TickListener on every pass.
 */
package app.editor;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class PeriodicHandler extends Handler {
	public List<TickListener> listeners = new ArrayList<>();
	
	public int intervalMs;
	
	public PeriodicHandler(int intervalMs){
		this.intervalMs = intervalMs;
	}
	
	@Override
	public void handleMessage(Message message){
		// The next message is queued before the listeners run, so the cycle keeps going until
		// pending messages are removed or the looper stops.
		sendMessageDelayed(obtainMessage(0), intervalMs);
		for(TickListener listener : listeners){
			listener.onTick();
		}
	}
	
	public interface TickListener {
		void onTick();
	}
}
