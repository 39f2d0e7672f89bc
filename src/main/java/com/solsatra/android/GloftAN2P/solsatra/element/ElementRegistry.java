package com.solsatra.android.GloftAN2P.solsatra.element;

/**
 * Lookup of elements by string key, plus a listing of every registered element.
 */
public interface ElementRegistry {

    /**
     * @param key
     * @return Element for the given key
     */
    Element find(String key);

    /**
     * @return array with all the registered elements
     */
    Element[] getAll();
}
