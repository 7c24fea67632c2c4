/*
 * Data-less event; its type alone is the signal.
 */
package com.selnolix.tvmall.model.event;

public class RefreshDataEvent implements IEvent {
}
