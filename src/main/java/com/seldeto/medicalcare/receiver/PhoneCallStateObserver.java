/*
 * Relays the device's own call-state changes to registered observers, so an in-app call can hang
 * up when a phone call rings or is answered. One shared instance keeps the observer list. The
 * telephony listener is attached only while at least one observer is registered.
 */
package com.seldeto.medicalcare.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.seldeto.medicalcare.HtkApplication;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听本机电话状态：本地来电响铃或接通时通知观察者自动挂断音视频通话
 */
public class PhoneCallStateObserver {
	private static PhoneCallStateObserver instance;
	private final List<Observer<Integer>> observers = new ArrayList<Observer<Integer>>();
	private boolean listening;

	private final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				// Iterates over a copy so an observer may unregister itself inside onEvent without
				// breaking the loop.
				for (Observer<Integer> observer : new ArrayList<Observer<Integer>>(observers)) {
					observer.onEvent(state);
				}
			}
		}
	};

	public static synchronized PhoneCallStateObserver getInstance() {
		if (instance == null) {
			instance = new PhoneCallStateObserver();
		}
		return instance;
	}

	public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
		if (register) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		} else {
			observers.remove(observer);
		}
		TelephonyManager tm = (TelephonyManager) HtkApplication.applicationContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The flag and the list disagree exactly when a change is needed: listening with no
		// observers left, or not listening with at least one. For example, the first registration
		// turns listening from false to true and starts LISTEN_CALL_STATE.
		if (tm != null && listening == observers.isEmpty()) {
			listening = !observers.isEmpty();
			tm.listen(listener, listening ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
		}
	}
}
