/*
 * Stand-in for com.baijiahulian.common.networkv2.BJRequestBody of the maker's unpublished network
 * library: a request body built on OkHttp's RequestBody. Written from the SDK's calls.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BJRequestBody {

    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final RequestBody requestBody;

    public BJRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    /**
     * An application/x-www-form-urlencoded body of the entries; entries with a null value are left out.
     */
    public static BJRequestBody createWithFormEncode(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null)
                    builder.add(entry.getKey(), entry.getValue());
            }
        }
        return new BJRequestBody(builder.build());
    }

    public static BJRequestBody createWithJson(String json) {
        return new BJRequestBody(RequestBody.create(json, MEDIA_TYPE_JSON));
    }

    /**
     * A multipart/form-data body: the text fields, then the file as part fileKey with its file name.
     */
    public static BJRequestBody createWithMultiForm(Map<String, String> params, String fileKey, File file, MediaType mediaType) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFields(builder, params);
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, mediaType));
        return new BJRequestBody(builder.build());
    }

    /**
     * A multipart/form-data body: the text fields, then each file under its key, typed by the
     * media type under the same key.
     */
    public static BJRequestBody createWithMultiForm(Map<String, String> params, Map<String, File> files, Map<String, MediaType> mediaTypes) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFields(builder, params);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            MediaType mediaType = mediaTypes == null ? null : mediaTypes.get(entry.getKey());
            builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, mediaType));
        }
        return new BJRequestBody(builder.build());
    }

    private static void addFields(MultipartBody.Builder builder, Map<String, String> params) {
        if (params == null)
            return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null)
                builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
    }
}
