/*
 * Common fields inherited by the ad classes: day offset, repetition, cap, close button.
 */
package com.talravik.wingman.ads;

public class BaseAd {



    public int after_days;
    public int repetition;
    public int cap;
    public boolean showCloseButton;
}
