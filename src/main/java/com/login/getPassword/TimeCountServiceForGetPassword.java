/*
 * Same countdown as TimeCountService, kept under its own key so the two timers stay apart.
 */
package com.login.getPassword;

import com.login.register.TimeCountService;

/**
 * 找回密码验证码计时器: 剩余时间写入默认配置"time2"
 */
public class TimeCountServiceForGetPassword extends TimeCountService {

	@Override
	protected String getKey() {
		return "time2";
	}
}
