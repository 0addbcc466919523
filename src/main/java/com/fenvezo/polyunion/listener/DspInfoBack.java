package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.bean.AdRequestInfo;

public interface DspInfoBack {
    /**
     * Called when the ad request returns DSP information; time is the load duration.
     */
    void onDspInfosBack(AdRequestInfo adRequestInfo, long time, int slotIdsType);

    /**
     * Called when ad request fail
     * my: slotid
     * @param msg          ad request fail msg
     * @param code int 错误码
     * @param slotIdsType  adunit type
     * @param time         广告加载耗时(毫秒)
     */
    void onError(String msg, String my, int code, int slotIdsType, long time);
}
