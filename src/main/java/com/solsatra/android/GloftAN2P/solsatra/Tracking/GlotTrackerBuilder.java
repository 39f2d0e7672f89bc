package com.solsatra.android.GloftAN2P.solsatra.Tracking;

/**
 * Builder for GlotTracker class.
 */
public class GlotTrackerBuilder {

    /**
     * Only appId, appVersion and igpCode are required, via the constructor. Fields without a
     * setter call stay null, or 0 for the ints. Each setter overwrites the previous value and
     * returns this for chaining.
     */
    String serverUrl;
    String sessionKey;
    String language;
    String country;
    /**
     * Must be a numeric string before GlotTracker.trackEvent runs, because it is parsed with
     * Long.parseLong there.
     */
    String purchaseId;
    String operationId;
    String subClientId;
    String userId;
    String deviceId;
    /**
     * Only used in Titan event data. subClientId and operationId are only used in GLOT event data.
     */
    String origin;
    int eventType;
    int priority;
    final String appId;
    final String appVersion;
    final String igpCode;


    /** Constructor - create a GlotTrackerBuilder.
     * @param appId - profile application id (titan) or pcode (glot)
     * @param appVersion - public version
     * @param igpCode - IGP code
     * */
    public GlotTrackerBuilder(String appId, String appVersion, String igpCode) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.igpCode = igpCode;
    }

    /**
     * Build a GlotTracker with the set configuration.
     * @return the created GlotTracker.
     * */
    public GlotTracker build() {
        // The tracker copies every field in its constructor, so setter calls after build() do not
        // affect trackers already built. Each build() call yields a separate tracker.
        return new GlotTracker(this);
    }


    /**
     * Set the event type.
     * @param eventType - the event type to set
     * @return the current builder
     */
    public GlotTrackerBuilder setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Set the server url address.
     * @param serverUrl - the server url string to set
     * @return the current builder
     */
    public GlotTrackerBuilder setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /**
     * Set the priority.
     * @param priority - the priority to set
     * @return the current builder
     */
    public GlotTrackerBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Set the session key.
     * @param sessionKey - the session key to set
     * @return the current builder
     */
    public GlotTrackerBuilder setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        return this;
    }

    /**
     * Set the language.
     * @param language - the language to set
     * @return the current builder
     */
    public GlotTrackerBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    /**
     * Set the country.
     * @param country - the country to set
     * @return the current builder
     */
    public GlotTrackerBuilder setCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * Set the purchase id.
     * @param purchaseId - the purchase id to set
     * @return the current builder
     */
    public GlotTrackerBuilder setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
        return this;
    }

    /**
     * Set the operation id.
     * @param operationId - the operation id to set
     * @return the current builder
     */
    public GlotTrackerBuilder setOperationId(String operationId) {
        this.operationId = operationId;
        return this;
    }

    /**
     * Set the sub client id.
     * @param subClientId - the sub client id to set
     * @return the current builder
     */
    public GlotTrackerBuilder setSubClientId(String subClientId) {
        this.subClientId = subClientId;
        return this;
    }

    /**
     * Set the user id.
     * @param userId - the user id to set
     * @return the current builder
     */
    public GlotTrackerBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Set the device id.
     * @param deviceId - the device id to set
     * @return the current builder
     */
    public GlotTrackerBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Set the origin.
     * @param origin - the origin to set
     * @return the current builder
     */
    public GlotTrackerBuilder setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

}
