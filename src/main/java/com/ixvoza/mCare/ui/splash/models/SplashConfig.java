/*
 * Holds the splash screen's logo sizes, margins, line size, coordinates text and timings, together
 * with the list of SplashAnimationStep values. The four timing getters (white circle, resize in
 * middle, move to corner, time to start) return the stored value multiplied by 1000, while their
 * setters store the value unscaled. A set followed by a get therefore does not round-trip:
 * setTimeToStartAnimation(0.25) then getTimeToStartAnimation() gives 250. All other getters return
 * their fields unchanged.
 */
package com.ixvoza.mCare.ui.splash.models;

import java.util.List;

public class SplashConfig {
    /**
     * Kept as a raw string; nothing in this class parses or validates it.
     */
    private String coordinates;
    private float logoSizeInPercentage;
    private float logoIntermediumSizeInPercentage;
    private float logoFinalSizeInDps;
    private float startingAnimationPercentage;
    private float whiteCircleAnimationTime;
    private float resizeInMiddleAnimationTime;
    private float moveToCornerAnimationTime;
    private float timeToStartAnimation;
    /**
     * The list reference is stored and returned as is, so a change made through either side is
     * seen by the other; it is null until setAnimations is called.
     */
    private List<SplashAnimationStep> animations;
    private int logoMarginLeftDp;
    private int logoMarginTopDp;
    private int lineSizeInDps;
    private float originalPinLogoPercentage;

    public List<SplashAnimationStep> getAnimations() {
        return animations;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public int getLineSizeInDps() {
        return lineSizeInDps;
    }

    public float getLogoFinalSizeInDps() {
        return logoFinalSizeInDps;
    }

    public float getLogoIntermediumSizeInPercentage() {
        return logoIntermediumSizeInPercentage;
    }

    public int getLogoMarginLeftDp() {
        return logoMarginLeftDp;
    }

    public int getLogoMarginTopDp() {
        return logoMarginTopDp;
    }

    public float getLogoSizeInPercentage() {
        return logoSizeInPercentage;
    }

    public float getMoveToCornerAnimationTime() {
        // Scales on every call, so a stored 0.6 returns 600; callers must pass the unscaled value
        // back to the setter.
        return moveToCornerAnimationTime * 1000;
    }

    public float getOriginalPinLogoPercentage() {
        return originalPinLogoPercentage;
    }

    public float getResizeInMiddleAnimationTime() {
        return resizeInMiddleAnimationTime * 1000;
    }

    /**
     * Returned unchanged, with no scaling and no clamping to any range.
     */
    public float getStartingAnimationPercentage() {
        return startingAnimationPercentage;
    }

    public float getTimeToStartAnimation() {
        return timeToStartAnimation * 1000;
    }

    public float getWhiteCircleAnimationTime() {
        return whiteCircleAnimationTime * 1000;
    }

    public void setAnimations(List<SplashAnimationStep> animations) {
        this.animations = animations;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setLineSizeInDps(int lineSizeInDps) {
        this.lineSizeInDps = lineSizeInDps;
    }

    public void setLogoFinalSizeInDps(float logoFinalSizeInDps) {
        this.logoFinalSizeInDps = logoFinalSizeInDps;
    }

    public void setLogoIntermediumSizeInPercentage(float logoIntermediumSizeInPercentage) {
        this.logoIntermediumSizeInPercentage = logoIntermediumSizeInPercentage;
    }

    public void setLogoMarginLeftDp(int logoMarginLeftDp) {
        this.logoMarginLeftDp = logoMarginLeftDp;
    }

    public void setLogoMarginTopDp(int logoMarginTopDp) {
        this.logoMarginTopDp = logoMarginTopDp;
    }

    public void setLogoSizeInPercentage(float logoSizeInPercentage) {
        this.logoSizeInPercentage = logoSizeInPercentage;
    }

    /**
     * Stores the argument unscaled; passing in the result of getMoveToCornerAnimationTime would
     * multiply it by 1000 again, so 600 would read back as 600000.
     */
    public void setMoveToCornerAnimationTime(float moveToCornerAnimationTime) {
        this.moveToCornerAnimationTime = moveToCornerAnimationTime;
    }

    public void setOriginalPinLogoPercentage(float originalPinLogoPercentage) {
        this.originalPinLogoPercentage = originalPinLogoPercentage;
    }

    public void setResizeInMiddleAnimationTime(float resizeInMiddleAnimationTime) {
        this.resizeInMiddleAnimationTime = resizeInMiddleAnimationTime;
    }

    public void setStartingAnimationPercentage(float startingAnimationPercentage) {
        this.startingAnimationPercentage = startingAnimationPercentage;
    }

    public void setTimeToStartAnimation(float timeToStartAnimation) {
        this.timeToStartAnimation = timeToStartAnimation;
    }

    public void setWhiteCircleAnimationTime(float whiteCircleAnimationTime) {
        this.whiteCircleAnimationTime = whiteCircleAnimationTime;
    }

}
