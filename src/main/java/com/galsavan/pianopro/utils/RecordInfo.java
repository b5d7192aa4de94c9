package com.galsavan.pianopro.utils;

/**
 * Pairs a recording name with a play flag that starts false.
 */
public class RecordInfo {
    public String name;
    public boolean isPlay = false;
}
