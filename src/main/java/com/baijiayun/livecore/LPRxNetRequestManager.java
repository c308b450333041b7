package com.baijiayun.livecore;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Request manager whose posts come back as Observables. The call runs on the subscribing thread,
 * so callers choose the threads; disposing cancels the call.
 */
public class LPRxNetRequestManager extends BJNetRequestManager {

    private final JsonConverter jsonConverter;

    public LPRxNetRequestManager(BJNetworkClient networkClient, JsonConverter jsonConverter) {
        super(networkClient);
        this.jsonConverter = jsonConverter;
    }

    /**
     * Posts body to url with headers and emits one item. With BJResponse.class the item is the raw
     * response, successful or not. Any other class is parsed from the body by the converter, and
     * an unsuccessful response arrives as HttpException.
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> requestObservable(String url, BJRequestBody body, Map<String, String> headers, Class<T> clazz) {
        return Observable.create(emitter -> {
            BJNetCall call = newPostCall(url, body, headers);
            emitter.setCancellable(call::cancel);
            try {
                BJResponse response = call.executeSync();
                if (BJResponse.class.equals(clazz)) {
                    emitter.onNext((T) response);
                } else if (response.isSuccessful()) {
                    emitter.onNext(jsonConverter.jsonStringToModel(clazz, response.getResponseString()));
                } else {
                    emitter.tryOnError(new HttpException(response));
                    return;
                }
                emitter.onComplete();
            } catch (Exception e) {
                // A call cancelled by disposing also ends here; tryOnError drops it then.
                emitter.tryOnError(e);
            }
        });
    }
}
