package com.solsatra.android.GloftAN2P.solsatra.Tracking;

/**
 * Class used to define a consent value.
 */
class ConsentRecord {
    private final boolean consent;
    /**
     * Milliseconds since the Unix epoch, compared against System.currentTimeMillis(). A value of
     * zero marks a record that was never fetched, so it reads as maximally old.
     */
    private final long time;

    /**
     * Constructor - create the ConsentRecord.
     * @param consent true if the user has previously consented, false otherwise
     * @param time unix timestamp meaning - the time when the value was fetched
     */
    public ConsentRecord(boolean consent, long time) {
        this.consent = consent;
        this.time = time;
    }

    /**
     * Returns the consent value.
     * @return true if the user has consented, false otherwise
     */
    public boolean getConsent() {
        return consent;
    }

    /**
     * Get time when the value was cached, as a Unix timestamp.
     * @return unix time
     */
    public long getTime() {
        return time;
    }
}
