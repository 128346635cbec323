package com.garmelor.rxdrone;

/**
 * The flight screen on the 52 link: camera and calibration commands go through CommandHub.
 */
public class ManualCtrlActivity extends HDManualCtrlActivity {
    @Override
    boolean is52Link() {
        return true;
    }
}
