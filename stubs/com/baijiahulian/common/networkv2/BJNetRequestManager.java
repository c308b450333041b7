/*
 * Stand-in for com.baijiahulian.common.networkv2.BJNetRequestManager of the maker's unpublished
 * network library: makes calls on a BJNetworkClient and cancels them by tag. Written from the
 * SDK's calls; the requests are OkHttp calls.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class BJNetRequestManager {

    /** Stands for "no tag" in the map of running calls, which takes no null values. */
    private static final Object NO_TAG = new Object();

    private final BJNetworkClient networkClient;
    /** Calls started here and not yet finished, each with the tag it was started under. */
    private final Map<Call, Object> runningCalls = new ConcurrentHashMap<>();

    public BJNetRequestManager(BJNetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    public BJNetCall newGetCall(String url) {
        return newGetCall(url, null);
    }

    public BJNetCall newGetCall(String url, Map<String, String> headers) {
        return new NetCall(requestBuilder(url, headers).get().build(), null);
    }

    public BJNetCall newPostCall(String url, BJRequestBody body, Map<String, String> headers) {
        return new NetCall(requestBuilder(url, headers).post(body.getRequestBody()).build(), null);
    }

    /**
     * A GET whose reply body is written to target; onResponse comes when the file is complete.
     */
    public BJNetCall newDownloadCall(String url, File target, Map<String, String> headers) {
        return new NetCall(requestBuilder(url, headers).get().build(), target);
    }

    /**
     * Cancels every running call started here under a tag equal to tag. Their callbacks are not called.
     */
    public void cancelCalls(Object tag) {
        for (Map.Entry<Call, Object> entry : runningCalls.entrySet()) {
            if (entry.getValue().equals(tag))
                entry.getKey().cancel();
        }
    }

    /**
     * Cancels every running call started here.
     */
    public void release() {
        for (Call call : runningCalls.keySet()) {
            call.cancel();
        }
        runningCalls.clear();
    }

    private static Request.Builder requestBuilder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null)
                    builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private class NetCall implements BJNetCall {
        private final Request request;
        private final File downloadTarget;
        private Call call;
        private boolean canceled;

        NetCall(Request request, File downloadTarget) {
            this.request = request;
            this.downloadTarget = downloadTarget;
        }

        private synchronized Call start(Request request, Object tag) {
            call = networkClient.getOkHttpClient().newCall(request);
            runningCalls.put(call, tag == null ? NO_TAG : tag);
            if (canceled)
                call.cancel();
            return call;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
            if (call != null)
                call.cancel();
        }

        @Override
        public void executeAsync(Object tag, final BJNetCallback callback) {
            Request toSend = request;
            if (callback instanceof BJProgressCallback && request.body() != null) {
                toSend = request.newBuilder()
                        .method(request.method(), new ProgressRequestBody(request.body(), (BJProgressCallback) callback))
                        .build();
            }
            start(toSend, tag).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runningCalls.remove(call);
                    if (!call.isCanceled())
                        callback.onFailure(new HttpException(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    BJResponse bjResponse;
                    try {
                        bjResponse = take(response, callback instanceof BJDownloadCallback ? (BJDownloadCallback) callback : null);
                    } catch (IOException e) {
                        runningCalls.remove(call);
                        if (!call.isCanceled())
                            callback.onFailure(new HttpException(e));
                        return;
                    } finally {
                        response.close();
                    }
                    runningCalls.remove(call);
                    if (call.isCanceled())
                        return;
                    if (bjResponse.isSuccessful())
                        callback.onResponse(bjResponse);
                    else
                        callback.onFailure(new HttpException(bjResponse));
                }
            });
        }

        @Override
        public BJResponse executeSync() throws IOException {
            Call call = start(request, null);
            try (Response response = call.execute()) {
                return take(response, null);
            } finally {
                runningCalls.remove(call);
            }
        }

        /**
         * Reads the whole body: into the download target for a successful download, else into
         * memory, so the reply stays readable after the connection is given back.
         */
        private BJResponse take(Response response, BJDownloadCallback downloadCallback) throws IOException {
            ResponseBody body = response.body();
            if (body == null)
                return new BJResponse(response);
            if (downloadTarget != null && response.isSuccessful()) {
                writeToFile(body, downloadCallback);
                return new BJResponse(response);
            }
            byte[] bytes = body.bytes();
            return new BJResponse(response.newBuilder().body(ResponseBody.create(bytes, body.contentType())).build());
        }

        private void writeToFile(ResponseBody body, BJDownloadCallback downloadCallback) throws IOException {
            long total = body.contentLength();
            File parent = downloadTarget.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(downloadTarget)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (downloadCallback != null)
                        downloadCallback.onProgress(done, total);
                }
            }
        }
    }

    /**
     * Passes the body through and tells the callback how many bytes have been written.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final BJProgressCallback callback;

        ProgressRequestBody(RequestBody delegate, BJProgressCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProgress(written, total);
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
