/*
 * Single-method callback that hands one String result back to its caller.
 */
package com.ixvoza.mCare.ui.fragments;

public interface StringCallback
{
  void onResult( String result );
};
