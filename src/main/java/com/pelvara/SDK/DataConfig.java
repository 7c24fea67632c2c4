/*
 * Loads one log's configuration through ConfigRead.ReadProperties(logName, confSavePath) and turns
 * the string map into typed fields, which the getters then expose. loadConf must run before the
 * getters return anything other than Java defaults. It fails early when the map is empty, when
 * AppName is missing or empty, or when Rule has no comma. On such a failure it returns before the
 * numeric fields are assigned, so they keep any earlier values. Each numeric key is handled the
 * same way: a blank, unparsable or out-of-range value falls back to a fixed default.
 */
package com.pelvara.SDK;

import com.pelvara.util.LogUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * 该类用于读取配置表信息，存储，debug函数
 */
public class DataConfig {
    private String logName;
    private int switchStatus;
    private long threshTime;
    private int threshhold;
    /**
     * Comma-split Rule value. It stays null when the Rule key is absent, and setRule can replace
     * it from outside.
     */
    private String[] rule ;
    private String confSavePath ;
    private int threshMax ;
    private String appName;


    public DataConfig(String logName, String confSavePath) {
        this.logName = logName;
        this.confSavePath = confSavePath ;
    }
    /**
     *载入配置信息
     * @return 返回加载成功与否
     */
    public boolean loadConf(){

            ConfigRead configRead = new ConfigRead();
            Map<String, String> map = configRead.ReadProperties(logName,confSavePath);
            // An empty map stops loading before any field is assigned.
            if (map.isEmpty()) {
                LogUtils.e("data conf map is null");
                return false;
            }
            // AppName is required; unlike the other keys, it has no default.
            if (!map.containsKey("AppName")) {
                return false;
            } else {
                if (map.get("AppName") == null || "".equals(map.get("AppName"))) {

                    return false;
                } else {
                    appName = map.get("AppName");
                }
            }
            // Rule is optional, but when present it must contain a comma, so a one-item value such
            // as "3" is rejected. For example, "1,a,b" splits into ["1","a","b"].
            if (map.containsKey("Rule")) {
                if (!map.get("Rule").contains(",")) {
                    LogUtils.e("data conf rule is null");
                    return false;
                }
                rule = map.get("Rule").split(",");
            }

        // Only 1 to 4 is accepted. A blank, unparsable or out-of-range value gives 3, while an
        // absent key gives 4, so absence and bad input end up with different values.
        if (map.containsKey("SwitchStatus")) {
            if (map.get("SwitchStatus") == null || "".equals(map.get("SwitchStatus"))) {
                switchStatus = 3;

            } else {
                try {
                    int temp = Integer.parseInt(map.get("SwitchStatus"));
                    if (temp > 0 && temp < 5) {
                        switchStatus = temp;
                    } else {
                        switchStatus = 3;
                    }
                } catch (Exception e) {
                    switchStatus = 3;
                }
            }
        } else {
            switchStatus = 4;
        }
        // The lookup is case-sensitive and this key is spelled "threshMax". Only values from 1 to
        // 799 are kept; anything else becomes 300.
        if (map.containsKey("threshMax")) {
            if (map.get("threshMax") == null || "".equals(map.get("threshMax"))) {
                threshMax = 300;

            } else {
                try {
                    int temp = Integer.parseInt(map.get("threshMax"));
                    if (temp > 0 && temp < 800) {
                        threshMax = temp;
                    } else {
                        threshMax = 300;
                    }
                } catch (Exception e) {
                    threshMax = 300;
                }
            }
        } else {
            threshMax = 300;
        }
            // The value must lie strictly between 10000 and 1000*60*60 = 3600000; otherwise it
            // becomes 1000*60*30 = 1800000. For example, "5000" gives 1800000 and "60000" is kept.
            if (map.containsKey("ThreshTime")) {
                if (map.get("ThreshTime") == null || "".equals(map.get("ThreshTime"))) {
                    threshTime = 1000 * 60 * 30;

                } else {
                    try {
                        long temp = Long.parseLong(map.get("ThreshTime"));
                        if (temp > 10000 && temp < 1000*60*60) {
                            threshTime = temp;
                        } else {
                            threshTime = 1000 * 60 * 30;
                        }
                    } catch (Exception e) {
                        threshTime = 1000 * 60 * 30;
                    }
                }
            } else {
                threshTime = 1000 * 60 * 30;
            }

            // Only values from 1 to 449 are kept; anything else, including an absent key, becomes
            // 200.
            if (map.containsKey("Threshhold")) {
                if (map.get("Threshhold") == null || "".equals(map.get("Threshhold"))) {
                    threshhold = 200;

                } else {
                    try {
                        int temp = Integer.parseInt(map.get("Threshhold"));
                        if (temp > 0 && temp < 450) {
                            threshhold = temp;
                        } else {
                            threshhold = 200;
                        }
                    } catch (Exception e) {
                        threshhold = 200;
                    }
                }
            } else {
                threshhold = 200;
            }

        // True even when every numeric key fell back to its default; only AppName and Rule can
        // make loading fail at this point.
        return true;
    }
    public String getLogName() {
        return logName;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setRule(String[] rule) {
        this.rule = rule;
    }

    public String[] getRule() {
        return rule;
    }

    public long getThreshTime() {
        return threshTime;
    }

    public int getThreshhold() {
        return threshhold;
    }
    public int getThreshMAX() {
        return threshMax;
    }
    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        // appName is not part of this text.
        return "DataConfig{" +
                "logName='" + logName + '\'' +
                ", switchStatus='" + switchStatus + '\'' +
                ", threshTime='" + threshTime + '\'' +
                ", threshhold='" + threshhold + '\'' +
                ", confSavePath='" + confSavePath + '\'' +
                ", threshMAX='" + threshMax + '\'' +
                ", rule=" + Arrays.toString(rule) +
                '}';
    }
}
