package com.bun.miitmdid.supplier;

/**
 * Stand-in for the OAID SDK's id supplier.
 */
public interface IdSupplier {

    String getOAID();
}
