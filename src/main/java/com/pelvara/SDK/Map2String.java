/*
 * Flattens one log record held as a string map into a single string, in one of two ways. The
 * rule-driven form emits selected keys in rule order, joined by a divider. The single-argument
 * form serialises the whole map as JSON text. MapParse uses the rule form for a log's normal table
 * and the JSON form for its "_ex" table.
 */
package com.pelvara.SDK;

import com.pelvara.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 该类用于把表信息和对应的rule主备转化成拼接好的字符串
 */
public class Map2String {
    /**
     *
     * @param map 日志信息
     * @param rule 配置信息
     * @param div 分隔符
     * @return 返回拼接后的字符串
     */
    public    static    String    map2String(Map<String, String> map, String[] rule, String div){

        StringBuffer res0 = new StringBuffer();
        String tmp;
        String str;

        // rule[0] is a number telling where the keys start: they begin at index rule[0]+1. For
        // ["1","x","a","b"], minLength is 2, so keys "a" and "b" are emitted. A non-numeric
        // rule[0] throws NumberFormatException out of this method.
        int minLength = Integer.parseInt(rule[0]) + 1;
        if (rule.length > minLength) {
            for (int j = minLength; j < rule.length; j++) {
                if (map.containsKey(rule[j])) {
                    str = map.get(rule[j]);
                    if (str != null && !str.isEmpty()) {
                        // Tabs, newlines, carriage returns and '|' are removed so a value cannot
                        // add a column to the '|'-joined row or a line to the newline-joined
                        // output.
                        tmp = str.replaceAll("[\\t\\n\\r]", "").replaceAll("\\|","");
                        //去掉\t \n \r 和 |
                    }
                    else {
                        tmp = "";
                    }
                    res0.append(tmp);
                    res0.append(div);
                } else {
                    // A missing key still yields an empty column, so positions stay aligned with
                    // the rule.
                    res0.append("");
                    res0.append(div);
                }
            }
            // Drops the trailing divider, which assumes div is one character. For keys a,b with
            // only a="1", the row is "1||" and becomes "1|". A single empty column leaves just
            // "|", so "" is returned.
            if (res0.length() > 1) {
                res0.deleteCharAt(res0.length() - 1);
                return res0.toString();
            }
            else {
                LogUtils.e("parse str Conf E :");
                return "";

            }
        }
        else {
            LogUtils.e("parse Conf E :");
            return "";
        }
    }

    /**
     *
     * @param map 日志信息
     * @return 做< key,value >转化处理  有hashmap key,value连成的字符串
     */
    public static String map2String(Map<String, String> map){
        // Null is returned when JSON conversion fails; addToSqlite checks for that.
        String str = null ;
        try {
            JSONObject jso = new JSONObject(map) ;
            str=  jso.toString();
        } catch (Exception e) {
            LogUtils.e("Map map2String Failed:"+e.toString());
        }
        return str ;
    }
}
