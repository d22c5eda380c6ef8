package net.prilevel.app.base;

import com.google.gson.Gson;

import java.util.HashMap;

import http.MediaTypes;
import http.RequestBody;

public abstract class JsonBodyFactory {
    /**
     * Builds the same body as BaseActivity.createBody: Gson output sent as UTF-8 JSON.
     */
    public RequestBody createBody(HashMap map) {
        String requestData = new Gson().toJson(
                map);
        return RequestBody.create(MediaTypes.parse("application/json;charset=UTF-8"), requestData);
    }
}
