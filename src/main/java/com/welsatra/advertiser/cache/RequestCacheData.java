package com.welsatra.advertiser.cache;

import com.welsatra.base.GSObject;

/**
 * 缓存对象
 */
public class RequestCacheData {

    private String cacheKey;
    private String requestURL;
    private String postData;
    private Integer version;

    public RequestCacheData(String requestURL, String postData, Integer version) {
        this.requestURL = requestURL;
        this.postData = postData;
        this.version = version;
    }

    /**
     * If parsing fails, the exception is only printed, so fields not yet read stay null.
     */
    public RequestCacheData(String cacheString) {
        try {
            GSObject obj = new GSObject(cacheString);
            this.requestURL = obj.getString("url");
            this.postData = obj.getString("data");
            this.version = obj.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the cache string
     */
    @Override
    public String toString() {
        // The keys "url", "data" and "version" must match the ones read in the string constructor.
        GSObject obj = new GSObject();
        obj.put("url", this.requestURL);
        obj.put("data", this.postData);
        obj.put("version", this.version);
        return obj.toJsonString();
    }

    /**
     * Key
     */
    public String getCacheKey() {
        // Neither constructor sets this, so it is null until setCacheKey is called. cacheRequest
        // uses it as the preferences key.
        return this.cacheKey;
    }

    /**
     * POST data str
     */
    public String getPostData() {
        return this.postData;
    }

    /**
     * URL of the web
     */
    public String getRequestURL() {
        return this.requestURL;
    }

    /**
     * api version
     */
    public Integer getVersion() {
        return this.version;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setRequestURL(String url) {
        this.requestURL = url;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
