/*
 * One key, value and value-type triple, all kept as strings.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

public class IntentParams {


    public String key;

    public String value;

    public String type;  // 值的类型
}
