package com.solsatra.android.GloftAN2P.solsatra.element;

/**
 * Interface for any element that can transform
 */
public interface Transformable extends Element {

    /**
     * sets the element's weight
     * @param weight
     */
    void setWeight(float weight);

    /**
     * returns the element's weight
     * @return float
     */
    float getWeight();

    /**
     * returns the element's values
     * @return an array of floats
     */
    float[] getValues();
}
