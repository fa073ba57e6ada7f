// Stand-in for the Migu SDK's GsonUtil (com.rich.czlylibary, not served): hands on to Gson.
package com.rich.czlylibary.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String bean2json(Object bean, Class<?> type) {
        return GSON.toJson(bean, type);
    }
}
