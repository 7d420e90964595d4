/*
 * Gson maps the JSON keys info, status and data onto message, code and typed data.
 */
package com.evleto.okhttp.entitys;

import com.google.gson.annotations.SerializedName;

public class ResponseEntity<T> {
    @SerializedName("info")
    public String message;
    @SerializedName("status")
    public int code;
    @SerializedName("data")
    public T data;
}
