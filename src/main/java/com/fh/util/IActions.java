package com.fh.util;

/**
 * Marker for screens that take part in the device actions.
 */
public interface IActions {
}
