package com.quavador.libbase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson holder of libbase.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private final Gson gson = new Gson();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Parses a JSON array into a list of cls; null for null or empty input. */
    @SuppressWarnings("unchecked")
    public <T> List<T> b(String json, Class<T> cls) {
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
