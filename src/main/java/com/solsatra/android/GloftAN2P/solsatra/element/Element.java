package com.solsatra.android.GloftAN2P.solsatra.element;

/**
 * Interface for any element that can be updated
 */
public interface Element {

    /**
     * basic update function
     */
    void update();

    /**
     * returns the element's name
     * @return string
     */
    String getName();

}
