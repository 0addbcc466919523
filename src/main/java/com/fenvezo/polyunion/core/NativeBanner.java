/*
 * Banner ad container view that hands loading and display to a BannerImpl built from an
 * AdRequestConfig, and passes window visibility changes on to it. When the window becomes visible,
 * the BannerImpl's visibleRunnable is posted on the main-thread handler after 200 ms. It is
 * cancelled when the window is hidden, and onDestroyAd clears all pending handler callbacks before
 * destroying the BannerImpl.
 */
package com.fenvezo.polyunion.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.NativeBannerListener;
import com.fenvezo.polyunion.view.AdRequestConfig;
import com.fenvezo.polyunion.view.Logger;

public final class NativeBanner extends RelativeLayout {

	private String slotId;
	private Context context;
	private BannerImpl bannerImpl;
	private NativeBannerListener listener;

	/**
	 * A null argument is ignored, so a listener that is already set cannot be cleared through this
	 * method.
	 */
	public void setListener(NativeBannerListener listener) {
		if (listener == null) {
			return;
		}
		this.listener = listener;
	}

	/**
	 * Never returns null: with no listener set, a fresh no-op listener is returned, so callers can
	 * fire callbacks without checking.
	 */
	public NativeBannerListener getListener() {
		if (listener == null) {
			return new NativeBannerListener() {
				@Override
				public void onAdShow() {
				}

				@Override
				public void onAdClick() {
				}

				@Override
				public void onAdFailed(String reason) {
				}

				@Override
				public void onAdDismissed() {
				}
			};
		} else {
			return listener;
		}
	}

	String realPkg = "";

	public NativeBanner(Context context, AdRequestConfig adRequestConfig) {
		super(context);
		realPkg = adRequestConfig.getRealPkg();
		this.context = context;
		this.slotId = adRequestConfig.getSlotId();
		// If BannerImpl construction throws, the exception is only logged and bannerImpl stays
		// null; the methods that use bannerImpl check for that.
		try {
			bannerImpl = new BannerImpl(this, adRequestConfig);
		} catch (Exception e) {
			Logger.logException(e);
		}
		requestFocus();
		setEnabled(true);
	}

	public Context getMcontext() {
		return context;
	}

	public void onDestroyAd() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (bannerImpl != null) {
			bannerImpl.destroy();
		}
	}

	public Handler mHandler = new Handler(Looper.getMainLooper());

	public RelativeLayout getBannerTotalView() {
		if (bannerImpl != null) {
			return bannerImpl.getTotalView();
		} else {
			return null;
		}
	}

	public void setBannerInterval(int interval) {

	}

	public void refreshBannerNow() {

	}

	/**
	 * Reports the last window visibility seen by onWindowVisibilityChanged, not the view's own
	 * visibility flag. It reads INVISIBLE until the first change arrives.
	 */
	@Override
	public int getVisibility() {
		return windowVisibility;
	}

	int windowVisibility = View.INVISIBLE;

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Logger.debug("onWindowVisibilityChanged: " + visibility);
		windowVisibility = visibility;
		super.onWindowVisibilityChanged(windowVisibility);
		if ((bannerImpl != null)) {
			if (windowVisibility == View.VISIBLE) {
				if (mHandler != null) {
					// Removing the runnable first stops repeated VISIBLE events from queuing more
					// than one pending run.
					mHandler.removeCallbacks(bannerImpl.visibleRunnable);
					mHandler.postDelayed(bannerImpl.visibleRunnable, 200);
				}
			} else {
				if (mHandler != null) {
					mHandler.removeCallbacks(bannerImpl.visibleRunnable);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		}

		return super.dispatchTouchEvent(ev);
	}

}
