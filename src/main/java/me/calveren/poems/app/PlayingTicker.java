/*
 * Every 50 ms, reads the shared player position and sends message 4 with it counted in 50 ms
 * steps.
 */
package me.calveren.poems.app;

final class PlayingTicker implements Runnable {
	@Override
	public void run() {
		RecordHelper.position = RecordHelper.player.getCurrentPosition();
		RecordHelper.handler.obtainMessage(4, RecordHelper.position / 50, 0).sendToTarget();
		RecordHelper.handler.postDelayed(this, 50);
	}
}
