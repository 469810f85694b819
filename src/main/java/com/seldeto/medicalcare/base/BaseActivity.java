/*
 * Base for the app's activities: a helper that hides the soft keyboard, and a back handler a
 * layout can name in android:onClick to close the screen.
 */
package com.seldeto.medicalcare.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		// Skipped when the window's keyboard state is already hidden or no view has focus, since
		// hideSoftInputFromWindow needs the focused view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 返回，布局中 android:onClick="back"
	 */
	public void back(View view) {
		finish();
	}
}
