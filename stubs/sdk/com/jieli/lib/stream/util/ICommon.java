/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.util;

public interface ICommon {
}
