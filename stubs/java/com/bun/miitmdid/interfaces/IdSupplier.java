package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's IdSupplier: the device ids handed to an IIdentifierListener.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
