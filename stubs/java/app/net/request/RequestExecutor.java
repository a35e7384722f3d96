// Stand-in for the maker's device-token client (not available). A plain sign-in stand-in: it hands
// out a random access token for the scopes asked for, as the real client would after talking to
// its token server; the cloud API stand-in accepts any bearer token.
package app.net.request;

import android.content.Context;

import java.util.UUID;

import app.net.client.RequestListener;

public class RequestExecutor {
    public RequestResult execute(String[] scopes, Context context, String key, RequestListener listener) {
        long start = System.currentTimeMillis();
        RequestResult result = new RequestResult();
        if (scopes == null || scopes.length == 0 || context == null) {
            result.code = 1;
            result.status = 400;
            result.message = "no scope";
        } else {
            result.code = 0;
            result.status = 200;
            result.message = "OK";
            result.data = UUID.randomUUID().toString();
        }
        result.elapsed = System.currentTimeMillis() - start;
        return result;
    }
}
