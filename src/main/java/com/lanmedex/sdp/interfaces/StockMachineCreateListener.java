/*
 * Callback that creates a new stock machine from the serial that was searched.
 */
package com.lanmedex.sdp.interfaces;

public interface StockMachineCreateListener {
    void createNewStockMachine(String searchedSerial);
}
