/*
 * Carries one step of the splash animation as plain float values: start and end positions of two
 * strokes, each with an initial and a final value, plus a duration, all read and written through
 * unchecked getters and setters.
 */
package com.ixvoza.mCare.ui.splash.models;

public class SplashAnimationStep {
    /**
     * Fields are package-private, so code in this package can also assign them directly without
     * the setters; any value never set stays 0f.
     */
    float firstStrokeEndFinal;
    float firstStrokeEndInitial;
    float firstStrokeStartFinal;
    float firstStrokeStartInitial;
    float secondStrokeEndFinal;
    float secondStrokeEndInitial;
    float secondStrokeStartFinal;
    float secondStrokeStartInitial;
    /**
     * Stored and returned as given, unlike the timing getters of SplashConfig, which multiply by
     * 1000; a duration set to 0.4 reads back as 0.4.
     */
    float duration;


    public float getDuration() {
        return duration;
    }

    /**
     * Each Initial/Final pair holds two values for the same stroke edge, and nothing here enforces
     * an order between them, so a final value below its initial one is kept.
     */
    public float getFirstStrokeEndFinal() {
        return firstStrokeEndFinal;
    }

    public float getFirstStrokeEndInitial() {
        return firstStrokeEndInitial;
    }

    public float getFirstStrokeStartFinal() {
        return firstStrokeStartFinal;
    }

    public float getFirstStrokeStartInitial() {
        return firstStrokeStartInitial;
    }

    public float getSecondStrokeEndFinal() {
        return secondStrokeEndFinal;
    }

    public float getSecondStrokeEndInitial() {
        return secondStrokeEndInitial;
    }

    public float getSecondStrokeStartFinal() {
        return secondStrokeStartFinal;
    }

    public float getSecondStrokeStartInitial() {
        return secondStrokeStartInitial;
    }

    /**
     * No range check is made, so zero or negative durations are stored as set.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFirstStrokeEndFinal(float firstStrokeEndFinal) {
        this.firstStrokeEndFinal = firstStrokeEndFinal;
    }

    public void setFirstStrokeEndInitial(float firstStrokeEndInitial) {
        this.firstStrokeEndInitial = firstStrokeEndInitial;
    }

    public void setFirstStrokeStartFinal(float firstStrokeStartFinal) {
        this.firstStrokeStartFinal = firstStrokeStartFinal;
    }

    public void setFirstStrokeStartInitial(float firstStrokeStartInitial) {
        this.firstStrokeStartInitial = firstStrokeStartInitial;
    }

    public void setSecondStrokeEndFinal(float secondStrokeEndFinal) {
        this.secondStrokeEndFinal = secondStrokeEndFinal;
    }

    public void setSecondStrokeEndInitial(float secondStrokeEndInitial) {
        this.secondStrokeEndInitial = secondStrokeEndInitial;
    }

    public void setSecondStrokeStartFinal(float secondStrokeStartFinal) {
        this.secondStrokeStartFinal = secondStrokeStartFinal;
    }

    public void setSecondStrokeStartInitial(float secondStrokeStartInitial) {
        this.secondStrokeStartInitial = secondStrokeStartInitial;
    }
}
