/*
 * Holds the identifiers of one ad request: channel, app, ad slot, a criteria number and a search
 * ID. The fields are private with getters only, so they keep the values the constructor set.
 */
package com.fenvezo.union;

public class API {
    /**
     * 渠道 ID
     */
    private String channelId = "";
    /**
     * 应用 ID
     */
    private String appId = "";
    /**
     * 广告位 ID
     */
    private String slotId = "";
    private int criteriaId;
    private String searchId = "";

    /**
     * Assigns every field, so the empty-string defaults are always replaced; a null argument is
     * stored as null.
     */
    public API(String channelId, String appId, String slotId, int criteriaId, String searchId) {
        this.channelId = channelId;
        this.appId = appId;
        this.slotId = slotId;
        this.criteriaId = criteriaId;
        this.searchId = searchId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getCriteriaId() {
        return criteriaId;
    }

    public String getSearchId() {
        return searchId;
    }
}
