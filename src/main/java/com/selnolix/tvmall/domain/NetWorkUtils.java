/*
 * Reports the network as available on every call, without checking anything.
 */
package com.selnolix.tvmall.domain;

public class NetWorkUtils {

    public static boolean isNetworkAvailable() {
        return true;
    }
}
