/*
 * Gson deserializer that turns any JSON element into a KKMaybeNullObject holding its text, or null
 * when the value is missing or empty-like, so callers test one null instead of many empty shapes.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 当一个内容可能会为空时，可以将其转为空
 *
 */
public class KKMaybeNullObjectAdapter implements JsonDeserializer<KKMaybeNullObject> {
    @Override
    public KKMaybeNullObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        //若当前没有数据,则返回null
        if (json == null || json.isJsonNull())
            return null;

        String tString = null;

        if (json.isJsonPrimitive()) {
            // A string primitive gives its unquoted value; a number gives its text.
            tString = json.getAsString();
        } else {
            // Objects and arrays keep their JSON text, such as {} or [1].
            tString = json.toString();
        }

        if (TextUtils.isEmpty(tString))
            return null;

        //处理json字符串有双引号的情况
        if (tString.startsWith("\"")) {
            // One leading and one trailing quote are removed, so a string whose value is "{}"
            // becomes {} and is rejected below.
            tString = tString.substring(1);
        }

        if (TextUtils.isEmpty(tString))
            return null;

        if (tString.endsWith("\"")) {
            tString = tString.substring(0, tString.length() - 1);
        }

        //如果当前字符串只是空
        if (TextUtils.isEmpty(tString) ||
                tString.equals("\"\"") ||
                tString.equals("{}") ||
                tString.equals("[]") ||
                tString.equals("''")



                ) {
            // A string of four quote characters loses its outer pair and lands here as two quotes.
            return null;
        }

        //保存非空内容
        KKMaybeNullObject tObject = null;
        try {
            tObject = new KKMaybeNullObject();
            tObject.setSubContent(tString);
        } catch (Throwable throwable) {
            return null;
        }

        return tObject;
    }
}
