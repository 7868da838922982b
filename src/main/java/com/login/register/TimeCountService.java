/*
 * Started service that runs a 120-second countdown in one-second ticks. Each tick writes the
 * remaining seconds to AppShare under getKey(); at the end it writes the reset label and stops
 * itself. Subclasses change only the key.
 */
package com.login.register;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.data.AppShare;

/**
 * 注册验证码计时器: 120秒倒计时, 剩余时间写入默认配置"time"
 */
public class TimeCountService extends Service {

	private CountDownTimer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starting again cancels the running countdown, so each start begins again from 120
		// seconds.
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(120 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				AppShare.setProperty(getKey(), (millisUntilFinished / 1000) + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				AppShare.setProperty(getKey(), "获取验证码");
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not restarted and the countdown ends there.
		return START_NOT_STICKY;
	}

	/** 保存剩余时间的配置名 */
	protected String getKey() {
		return "time";
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
