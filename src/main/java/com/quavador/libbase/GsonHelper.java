package com.quavador.libbase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson holder of libbase.
 */
public class GsonHelper {

    private static final GsonHelper INSTANCE = new GsonHelper();
    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    /** Parses a JSON array into a list of cls; null for null or empty input. */
    @SuppressWarnings("unchecked")
    public <T> List<T> toList(String json, Class<T> cls) {
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
