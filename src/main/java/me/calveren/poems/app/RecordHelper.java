/*
 * Static helper for recording and playback; because all state is static, only one recording and
 * one player exist at a time. Recording goes startRecording, then stopRecording, then saveRecord
 * or cancelRecording. After a stop, stopped is true, so another startRecording writes to a .tmp
 * file, and the next stopRecording appends it to recordFile through mergeFiles, which continues
 * the same take. playFile and playUrl share player and handler, and the tickers post position
 * messages every 50 ms. Handler message codes used: 2 for completion, 3 for total steps, 100 for a
 * stream error.
 */
package me.calveren.poems.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.widget.WaveView;

public class RecordHelper {
	/**
	 * One above the highest stored record id for the current content; it numbers files as
	 * id_sequence.amr.
	 */
	public static int lastSequence = 0;
	private static File recordDir;
	private static File tempFile;
	private static File mergedFile;
	private static MediaRecorder recorder;
	private static String remark;
	private static boolean paused = false;
	private static int contentId;
	private static String recordKey;
	private static boolean stopped;
	/**
	 * position and duration are in milliseconds and are read by the two tickers.
	 */
	static int position;
	static int duration;
	static Handler handler;
	private static File recordFile;
	static MediaPlayer player;

	public static Runnable recordingTicker = new RecordingTicker();
	public static Runnable playingTicker = new PlayingTicker();

	public static void startRecording(String title, int id, WaveView waveView) {
		contentId = id;
		// Releases any earlier recorder so two recorders never hold the microphone.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		recorder.setAudioEncodingBitRate(32000);
		recordDir = new File(Environment.getExternalStorageDirectory()
				+ "/Poems/records/");
		recordKey = String.valueOf(id);
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
		// For a fresh take the last stored record is looked up, with one retry if the query
		// throws. Example: id 12 with last recordId 3 gives lastSequence 4 and the file
		// "12_4.amr".
		if (!stopped) {
			RecordInfo record = null;
			try {
				record = MyApplication.dbManager.queryLastRecord(contentId,
						MyApplication.userId);

			} catch (Exception e) {
				e.printStackTrace();
				record = MyApplication.dbManager.queryLastRecord(contentId,
						MyApplication.userId);
			}
			if (record != null) {
				lastSequence = record.recordId + 1;
			} else {
				lastSequence = 1;
			}
			recordFile = new File(recordDir, recordKey + "_" + lastSequence
					+ ".amr");
			recorder.setOutputFile(recordFile.getAbsolutePath());
		} else {
			// resuming after a stop: record into a temporary file that is merged later
			tempFile = new File(recordDir, recordKey + ".tmp");
			recorder.setOutputFile(tempFile.getAbsolutePath());
		}
		// prepare or start failures are only printed, and the wave view is not started in that
		// case.
		try {
			recorder.prepare();
			recorder.start();
			if (waveView != null) {
				waveView.startDrawing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets stopped even when stop throws, so the next start resumes into a temp file. Returns
	 * recordFile's path, or "" if no take was ever started.
	 */
	public static String stopRecording(String comment, WaveView waveView) {
		try {
			recorder.stop();
			recorder.release();
			if (tempFile != null) {
				mergeFiles(recordFile, tempFile);
			}
			remark = comment;
		} catch (Exception e) {
			e.printStackTrace();
		}

		stopped = true;
		if (waveView != null) {
			waveView.resetDrawing();
		}
		return recordFile != null ? recordFile.getAbsolutePath() : "";
	}

	/**
	 * Looks up subject and author in two passes: poemRows entries whose content_id string equals
	 * contentId + 1, then database poems whose content_id equals contentId; later matches
	 * overwrite earlier ones. Returns lastSequence whether or not the insert succeeded.
	 */
	public static int saveRecord(Handler recordHandler, String title,
			String extrafile) {
		try {
			tempFile = null;
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			String addTime = format.format(date);

			List<Poem> poems = MyApplication.dbManager
					.queryPoemsByPublishTime();
			String poetSubject = "";
			String poetAuthor = "";
			List<HashMap<String, Object>> rows = MyApplication.poemRows;
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					HashMap<String, Object> map = rows.get(i);
					if (map.get("content_id").equals("" + (contentId + 1))) {
						poetSubject = map.get("subject").toString();
						poetAuthor = map.get("author").toString();
					}
				}

			}
			if (poems != null) {
				for (Poem poem : poems) {
					if (("" + poem.content_id).equals("" + contentId)) {
						poetSubject = poem.subject;
						poetAuthor = poem.author;
					}
				}
			}
			RecordInfo record = new RecordInfo(contentId, lastSequence, title,
					recordFile.getAbsolutePath(), addTime, remark, "",
					poetAuthor, poetSubject);
			record.extraFile = extrafile;
			try {
				MyApplication.dbManager.insertRecord(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resetting stopped makes the next startRecording begin a newly numbered file instead
			// of appending.
			stopped = false;
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			if (recorder != null) {
				recorder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastSequence;
	}

	public static void cancelRecording(WaveView waveView) {
		try {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
				tempFile = null;
			}
			if (recordFile.exists()) {
				recordFile.delete();
			}
			stopped = false;
			recorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (waveView != null) {
			waveView.resetDrawing();
		}

	}

	/**
	 * Plays the current recordFile with no ticker; on completion it clears TestShare.sharingFlag
	 * and sends message 2.
	 */
	public static void playRecording(Handler recordHandler) {
		handler = recordHandler;
		player = new MediaPlayer();
		try {
			player.setDataSource(recordFile.getAbsolutePath());
			player.prepare();
			duration = player.getDuration();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					TestShare.sharingFlag = false;
					handler.obtainMessage(2).sendToTarget();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works as a toggle: a paused player resumes and its ticker restarts; an existing unpaused
	 * player is released and nothing plays until the next call; with no player, a new one is built
	 * and started if the file exists. Returns false only when setup throws.
	 */
	public static boolean playFile(Handler recordHandler, Context context,
			String filePath) {
		handler = recordHandler;
		boolean result = false;
		if (player != null) {
			if (paused) {
				player.start();
				handler.post(playingTicker);
			} else {
				player.release();
				player = null;
			}
		} else {
			player = new MediaPlayer();
			try {
				File file = new File(filePath);
				if (file.exists()) {
					player.setDataSource(filePath);
					player.prepare();
					duration = player.getDuration();
					// arg1 is the duration in 50 ms steps minus one; for example, 10,000 ms gives
					// 199.
					handler.obtainMessage(3, duration / 50 - 1, 0).sendToTarget();
					player.setLooping(false);
					player.start();
					handler.post(playingTicker);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							handler.obtainMessage(2).sendToTarget();
							handler.removeCallbacks(playingTicker);
						}

					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		}
		paused = false;
		return true;
	}

	/**
	 * Same toggle as playFile, but preparation is asynchronous, so start, the message 3 send and
	 * the ticker all happen in onPrepared. The listeners are registered before prepareAsync so the
	 * prepared event is not missed.
	 */
	public static boolean playUrl(Handler recordHandler, Context context,
			String filePath) {
		handler = recordHandler;
		if (player != null) {
			if (paused) {
				player.start();
				handler.post(playingTicker);
			} else {
				player.release();
				player = null;
			}
		} else {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {

				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						duration = player.getDuration();
						handler.obtainMessage(3, duration / 50 - 1, 0)
								.sendToTarget();
						player.setLooping(false);
						player.start();
						handler.post(playingTicker);
					}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						handler.obtainMessage(2).sendToTarget();
						handler.removeCallbacks(playingTicker);
					}

				});
				player.setDataSource(filePath);
				player.prepareAsync();
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						handler.obtainMessage(100).sendToTarget();
						// Returning false makes MediaPlayer also call the completion listener,
						// which sends message 2 and stops the ticker.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		paused = false;
		return true;
	}

	/**
	 * Removes both tickers, pauses only if the player is playing, and sets paused so the next
	 * playFile or playUrl call resumes instead of recreating the player.
	 */
	public static void pausePlaying(WaveView wave) {
		if (handler != null) {
			handler.removeCallbacks(playingTicker);
		}
		if (handler != null) {
			handler.removeCallbacks(recordingTicker);
		}
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		paused = true;
		if (wave != null) {
			wave.resetDrawing();
		}
	}

	/**
	 * Nulling player makes the next play call build a fresh MediaPlayer.
	 */
	public static void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			handler.removeCallbacks(playingTicker);
		}
	}

	/**
	 * Writes file1, then file2 minus its leading 9 bytes, into mergedfile.amr, deletes both
	 * sources, and renames the result to file1's name, so recordFile still points at the combined
	 * audio.
	 */
	private static void mergeFiles(File file1, File file2) {
		try {
			mergedFile = new File(recordDir, "mergedfile.amr");
			String fileName = file1.getName();
			FileInputStream fis1 = null;
			FileInputStream fis2 = null;
			FileOutputStream fos = new FileOutputStream(mergedFile);
			try {
				fis1 = new FileInputStream(file1);
				// The buffer size comes from available(), so each file is normally read in a
				// single chunk.
				byte[] buffer1 = new byte[fis1.available()];
				while (fis1.read(buffer1) > 0) {
					fos.write(buffer1);
				}
				fos.flush();
				fis1.close();
				fis2 = new FileInputStream(file2);
				byte[] buffer2 = new byte[fis2.available()];
				int len2 = buffer2.length;
				// skip the 9-byte header of the appended file
				while (fis2.read(buffer2) > 0) {
					fos.write(buffer2, 9, len2 - 9);
				}
				fos.flush();
				fis2.close();
				file1.delete();
				file2.delete();
				mergedFile.renameTo(new File(recordDir, fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaRecorder getRecorder() {
		return recorder;
	}
}
