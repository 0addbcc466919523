/*
 * One shared holder that passes a single reward-video ad and its listener between components. Both
 * setters accept only the first value they get, and the notify methods forward events to the
 * listener when one is set. isReady asks the ad's RewardVideoView whether it is available. release
 * drops the singleton, so the next getInstance starts with no ad and no listener.
 */
package com.fenvezo.union.util;

import com.fenvezo.union.RewardVideoListener;

public class RewardVideoManager {
	
	private NativeAdInfo adData;
	private RewardVideoListener listener;
	
	private RewardVideoManager(){
		
	}
	
	private static RewardVideoManager instance;
	public static boolean isReleased(){
		return instance == null;
	}
	public static RewardVideoManager getInstance(){
		if(instance == null){
			synchronized (RewardVideoManager.class) {
				if(instance == null)
				instance = new RewardVideoManager();
			}
		}
		return instance;
	}
	//释放单例
	public static void release(){
		// Fields are not cleared; code still holding the old instance keeps its listener and ad.
		instance = null;
	}
	
	public void setRewardVideoListener(RewardVideoListener listener){
		// The first listener wins; later calls are ignored until release and a fresh instance.
		if(this.listener != null){
			return ;
		}
		this.listener = listener;
	}
	
	public void notifyAdShow(){
		if(listener != null){
			listener.onAdShow();
		}
	}
	
	public void notifyAdClick(String url){
		if(listener != null){
			listener.onAdClick(url);
		}
	}
	
	public void notifyAdFailed(String reason){
		if(listener != null){
			listener.onAdFailed(reason);
		}
	}
	
	public void notifyAdDismiss(){
		if(listener != null){
			listener.onAdDismiss();
		}
	}
	
	public void notifyPlayCompleted() {
		if(listener != null){
			listener.onPlayCompleted();
		}
	}
	public void setAdData(NativeAdInfo data){
		if(this.adData != null){
			// The first ad stays until release; a second call cannot replace it.
			return;
		}
		this.adData = data;
	}
	
	public boolean isReady(){
		// false when there is no ad; otherwise the answer comes from the ad's RewardVideoView.
		return adData == null ? false : adData.getCore().isAvailable();
	}
	
	public NativeAdInfo getAdData(){
		return adData;
	}
}
