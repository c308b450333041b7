/*
 * Contract for converting any model object to and from JSON strings.
 */
package com.baijiayun.livecore;

public interface JsonConverter {
    String modelToJsonString(Object model);

    <T> T jsonStringToModel(Class<T> clazz, String jsonString);
}
