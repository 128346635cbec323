/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One command to the device: an operation on a topic with key/value parameters.
 */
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

    /** The wire form: one line "OPERATION TOPIC key=value ...". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(operation).append(' ').append(topic);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
