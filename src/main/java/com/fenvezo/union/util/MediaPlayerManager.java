/*
 * Singleton registry that maps each MediaPlayer to a callback, so that only one registered player
 * keeps playing. Registering a player that is already playing calls onPreempted for every other
 * registered player that is still playing, then drops every other registration, playing or not.
 * unregister just removes the entry. Both methods are synchronized on the instance.
 */
package com.fenvezo.union.util;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaPlayerManager {

	HashMap<MediaPlayer, PlaybackCallback> playerCallbacks;
	
	static MediaPlayerManager instance;
	
	private MediaPlayerManager(){
		
	}
	
	public static MediaPlayerManager getInstance(){
		if(instance == null){
			synchronized (MediaPlayerManager.class) {
				if(instance == null){
					instance = new MediaPlayerManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 注册播放器回调；已注册过的播放器返回null。
	 * 若该播放器正在播放，则通知并移除其他正在播放的播放器。
	 */
	public synchronized PlaybackCallback register(MediaPlayer player, PlaybackCallback callback){
		if(player == null || callback == null){
			return null;
		}
		// The map is created on the first registration that passes the null checks.
		if(playerCallbacks == null){
			playerCallbacks = new HashMap<MediaPlayer, PlaybackCallback>();
		}else if(playerCallbacks.containsKey(player)){
			// A repeat registration returns null and keeps the existing callback.
			return null;
		}
		if(player.isPlaying()){
			//抢占音频焦点
			for (Object p1 : new ArrayList<MediaPlayer>(playerCallbacks.keySet())) {
				if(p1 == null || !(p1 instanceof MediaPlayer)){
					continue;
				}
				MediaPlayer player1 = (MediaPlayer) p1;
				if(playerCallbacks.containsKey(player1)){//执行抢占前的回调操作
					if(player1.isPlaying()){
						PlaybackCallback callback2 = playerCallbacks.get(player1);
						callback2.onPreempted(player1);
					}
					playerCallbacks.remove(player1);
				}
			}
		}
		// Only added after any preemption, so the new player never preempts itself.
		playerCallbacks.put(player, callback);
		return callback;
	}
	
	public synchronized void unregister(MediaPlayer player){
		if(player == null){
			return;
		}
		if(playerCallbacks != null && playerCallbacks.containsKey(player)){
			playerCallbacks.remove(player);
		}
	}
	
	public interface PlaybackCallback{
		void onPreempted(MediaPlayer player);
	}
}
