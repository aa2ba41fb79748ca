package com.ixvoza.mCare.ui.rows;

/**
 * Package-private Runnable whose run method does nothing when executed.
 */
class RowTask implements Runnable {
    @Override
    public void run() {
    }
}
