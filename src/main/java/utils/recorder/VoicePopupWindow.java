/*
 * Records voice from the microphone into an AMR file in the album folder while a centered popup
 * shows a hint. At most one recording is live: startRecord first cancels any earlier one,
 * stopRecord finishes it and reports the file and its length, and cancel discards it. A non-null
 * recorder marks a recording in progress; every path that ends one releases the recorder, nulls it
 * and closes the popup.
 */
package utils.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import utils.PictureUtil;

/**
 * 按住录音的提示窗口: startRecord开始录音, stopRecord结束并返回录音文件, cancel取消录音
 */
public class VoicePopupWindow {
	/** 最短录音时间(毫秒) */
	private static final long MIN_TIME = 1000;

	private Context context;
	private PopupWindow popupWindow;
	private MediaRecorder recorder;
	private String recorderPath;
	private long startTime;

	public VoicePopupWindow(Context context) {
		this.context = context;
	}

	/** 开始录音, 在anchor上方显示提示 */
	public void startRecord(View anchor) {
		cancel();
		TextView textView = new TextView(context);
		textView.setText("正在录音，松开结束");
		textView.setPadding(30, 30, 30, 30);
		popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

		// The file name is made unique by the current time in milliseconds.
		recorderPath = PictureUtil.getAlbumName() + "voice_" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recorderPath);
		try {
			recorder.prepare();
			recorder.start();
			// Taken only after start succeeds, so the measured length excludes setup.
			startTime = System.currentTimeMillis();
		} catch (IOException e) {
			// On failure, the half-set recorder is released, its file deleted and the popup
			// closed; a later stopRecord then returns null.
			cancel();
		} catch (RuntimeException e) {
			cancel();
		}
	}

	/**
	 * 结束录音
	 * @return recorderPath:录音文件路径, recorderTime:录音秒数; 没有在录音或录音太短时返回null
	 */
	public Bundle stopRecord() {
		if (recorder == null) {
			return null;
		}
		// Measured before stop, so the time taken by the call itself isn't counted.
		long time = System.currentTimeMillis() - startTime;
		String path = recorderPath;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// A failed stop marks the take as too short, so its file is deleted below.
			time = 0;
		}
		recorder.release();
		recorder = null;
		dismiss();
		if (time < MIN_TIME) {
			new File(path).delete();
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("recorderPath", path);
		// Whole seconds, rounded down: 2900 ms gives "2".
		bundle.putString("recorderTime", String.valueOf(time / 1000));
		return bundle;
	}

	/** 取消录音并删除录音文件 */
	public void cancel() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
			}
			recorder.release();
			recorder = null;
			new File(recorderPath).delete();
		}
		dismiss();
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
