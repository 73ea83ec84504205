/*
 * Reposts itself every 50 ms, storing the player position and sending it to RecordHelper's
 * handler.
 */
package me.calveren.poems.app;

final class RecordingTicker implements Runnable {
	@Override
	public void run() {
		RecordHelper.position = RecordHelper.player.getCurrentPosition();
		// arg1 is the position divided by 50, so 1234 gives 24.
		RecordHelper.handler.obtainMessage(6, RecordHelper.position / 50, 0).sendToTarget();
		RecordHelper.handler.postDelayed(this, 50);
	}
}
