/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.fh.lib;

public class Define {
    public class DevSearch {
        public int isAlive;
        public String devName;
        public String devIP;
        public String port;
    }
}
