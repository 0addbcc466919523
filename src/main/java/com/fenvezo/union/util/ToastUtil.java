/*
 * Shows a toast from any thread by posting to the main looper, and keeps at most one toast visible
 * by cancelling the previous one before showing a new one. Types other than Toast.LENGTH_SHORT and
 * Toast.LENGTH_LONG are ignored.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;
	// 子线程需要调用到Toast时，使用如此handler转向主线程执行。
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * 
	 * @param context
	 * @param str
	 * @param type
	 *            type=Toast.LENGTH_SHORT;type=Toast.LENGTH_LONG。
	 */
	public static void showToast(final Context context,
		final String str,	final int type) {
		if (type != Toast.LENGTH_LONG && type != Toast.LENGTH_SHORT){
			return;
		}
		try {
			
			// Posting means the toast appears later on the main thread, not before this method
			// returns.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (toast != null){
						toast.cancel();
					}
					// makeText gets the application context; toast is read and written only inside
					// posted runnables, so only the main thread touches it.
					toast = Toast.makeText(context.getApplicationContext(), str, type);
					toast.show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
