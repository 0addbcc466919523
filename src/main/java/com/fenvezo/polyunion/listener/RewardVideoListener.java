package com.fenvezo.polyunion.listener;

/**
 * Callbacks for a reward video ad, from ready through reward.
 */
public interface RewardVideoListener {

    /**
     * 素材准备完毕
     */
    void onAdReady();

    /**
     * 视频缓存成功
     */
    void onVideoCached();

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告点击
     */
    void onAdClick(String str);

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * 广告失败
     *
     * @param str 错误信息
     */
    void onAdFailed(String str);

    /**
     * 激励视频播放完毕
     */
    void onVideoComplete();

    /**
     * 广告发放奖励
     */
    void onAdReward();
}
