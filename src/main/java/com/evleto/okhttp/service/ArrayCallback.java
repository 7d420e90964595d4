package com.evleto.okhttp.service;

import com.evleto.okhttp.entitys.ResponseEntity;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer as ResponseEntity with a list of T as its data. Status 1 hands the list (empty
 * when data is absent) to onSuccess; any other status reaches onError as a
 * NetworkResponseException carrying the server's info text. With Void.class the data is not read
 * (Gson can't make a Void) and the list is empty.
 */
public abstract class ArrayCallback<T> extends DialogCallback<List<T>> {
    private static final Gson GSON = new Gson();
    private final Type type;
    private final boolean ignoreData;

    public ArrayCallback(Class<T> clazz) {
        ignoreData = clazz == Void.class;
        Type list = TypeToken.getParameterized(List.class, ignoreData ? Object.class : clazz).getType();
        type = TypeToken.getParameterized(ResponseEntity.class, list).getType();
    }

    @Override
    public List<T> convertResponse(okhttp3.Response response) throws Throwable {
        ResponseEntity<List<T>> entity = GSON.fromJson(response.body().charStream(), type);
        if (entity == null) {
            throw new JsonParseException("Empty answer");
        }
        if (entity.code != 1) {
            throw new NetworkResponseException(entity.message);
        }
        return entity.data != null && !ignoreData ? entity.data : new ArrayList<T>();
    }
}
