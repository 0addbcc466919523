/*
 * Front end for loading native video ads. The constructor at once creates a NativeVideoLoader with
 * this object as its owner. Results reach the app through ListenerDispatcher, which reposts them
 * onto the main thread before calling the listener given to setListener. Voice and autoplay
 * preferences are kept in package-visible fields for other code to read.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class NativeVideoAd {
    /**
     * Bound to the main looper, so dispatched callbacks run on the UI thread whatever thread
     * reports them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeVideoAd(Context context, VideoLayoutType layoutType, String appId, String slotId, API api) {
        this(context,layoutType,appId,slotId,"",api);
    }
    public NativeVideoAd(Context context, VideoLayoutType layoutType, String appId, String slotId,String extra, API api) {
        this.context = context;
        this.appId = appId;
        this.slotId = slotId;
        this.layoutType = layoutType.getValue();
        loader = new NativeVideoLoader(context,this,appId,slotId,this.layoutType,extra,api);
    }

    /*
     *   设置声音，默认静音
     */
    boolean voiceOn = false;

    public void setVoiceOn(boolean volume) {
        this.voiceOn = volume;
    }

    /*
     *   设置是否自动播放  默认非自动
     */
    boolean autoPlay = false;

    public void setAutoPlay(boolean flag) {
        this.autoPlay = flag;
    }


    Context context;
    String appId;
    String slotId;
    NativeVideoLoader loader;
    NativeVideoAdListener listener;

    public void setListener(NativeVideoAdListener listener) {
        this.listener = listener;
        listenerProxy = new ListenerDispatcher();
    }
    ListenerDispatcher listenerProxy;
    public ListenerDispatcher getListener() {
        // Before setListener, each call returns a fresh dispatcher; its callbacks find no listener
        // and are dropped.
        return listenerProxy == null ? new ListenerDispatcher() : listenerProxy;
    }

    private int layoutType;

    public class ListenerDispatcher {
        public void onAdReady(final ArrayList<NativeVideoResponse> responses) {
            dispatch(1, "",responses);
        }

        public void onAdFailed(String s) {
            dispatch(2, s,null);
        }

        /**
         * Type 1 delivers the responses and type 2 the failure text; any other type does nothing.
         */
        private void dispatch(final int type, final String s, final ArrayList<NativeVideoResponse> responses) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted task runs, not when dispatch was
                    // called.
                    if (listener == null) {
                        return;
                    }
                    switch (type) {
                        case 1:
                            listener.onAdReady(responses);
                            break;
                        case 2:
                            listener.onAdFailed(s);
                            break;

                    }
                }
            });
        }
    }
}
