/*
 * Holds one lazily created shared instance with a single callback; setCallBack replaces any
 * earlier callback, and doNoticeMethod runs the current one or does nothing if none is set.
 */
package com.syneVel.main.Receiver;

public class IntefaceNoticeReceiver {
	private IntefaceNoticeReceiver() {
	}

	public static IntefaceNoticeReceiver receiver;

	public static interface NoticeCallBack {
		public void doMethod();
	}

	NoticeCallBack callBack;

	public static IntefaceNoticeReceiver getInstance() {
		if (receiver == null) {
			receiver = new IntefaceNoticeReceiver();
		}
		return receiver;
	}

	/**有通知来的时候的回掉方法，调用方法为doNoticeMethod();
	 * @param callBack
	 */
	public void setCallBack(NoticeCallBack callBack) {
		this.callBack = callBack;
	}

	public void doNoticeMethod() {
		if (receiver != null) {
			if (this.callBack != null) {
				this.callBack.doMethod();
			}
		}
	}

}
