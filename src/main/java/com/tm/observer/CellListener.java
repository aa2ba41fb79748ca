/*
 * Callback that receives a cell snapshot together with an integer health value.
 */
package com.tm.observer;

import com.tm.cell.CellSnapshot2;

public interface CellListener {

    void onCellChanged(CellSnapshot2 snapshot2, int health);
}
