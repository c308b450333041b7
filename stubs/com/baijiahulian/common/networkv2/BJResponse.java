/*
 * Stand-in for com.baijiahulian.common.networkv2.BJResponse of the maker's unpublished network
 * library: a reply wrapping OkHttp's Response. Written from the SDK's calls.
 */
package com.baijiahulian.common.networkv2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class BJResponse {

    private final Response response;
    private String responseString;

    public BJResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    /**
     * The body as text. It is read once and kept, so later calls give the same text.
     */
    public String getResponseString() throws IOException {
        if (responseString == null) {
            responseString = response.body() == null ? "" : response.body().string();
        }
        return responseString;
    }

    /**
     * The reply headers, names in lower case, each with all its values.
     */
    public Map<String, List<String>> headers() {
        return response.headers().toMultimap();
    }
}
