/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingCmd {
    private String topic;
    private String operation;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }
}
