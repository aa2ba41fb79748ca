package com.ixvoza.mCare.ui.fragments;

/**
 * Marker interface.
 */
public interface Marker2 {
}
