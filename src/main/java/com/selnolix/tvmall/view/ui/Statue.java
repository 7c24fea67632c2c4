/*
 * Declares eight constants, IDLE through RELEASE, in this order, with no attached behaviour.
 */
package com.selnolix.tvmall.view.ui;

public enum Statue {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    RELEASE
}
