package com.eltarex.youle.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversion of the cached feed lists.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> String toJson(List<T> list) {
        return GSON.toJson(list);
    }

    /**
     * A new ArrayList of the array's elements; empty when the text is not a JSON array.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (StringUtil.isEmpty(json)) {
            return list;
        }
        try {
            JsonElement root = new JsonParser().parse(json);
            if (root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                for (JsonElement element : array) {
                    list.add(GSON.fromJson(element, clazz));
                }
            }
        } catch (JsonParseException e) {
            list.clear();
        }
        return list;
    }
}
