package com.garmelor.rxdrone;

/**
 * The flight screen on the 52 link.
 */
public class ManualCtrlActivity extends HDManualCtrlActivity {
}
