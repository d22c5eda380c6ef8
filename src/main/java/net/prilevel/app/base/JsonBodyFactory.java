/*
 * Base class whose createBody turns any map into a JSON request body with Gson, typed as UTF-8
 * application/json.
 */
package net.prilevel.app.base;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class JsonBodyFactory {
    public RequestBody createBody(Map map) {
        String requestData = new Gson().toJson(
                map);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestData);
    }
}
