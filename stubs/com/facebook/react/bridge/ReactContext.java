// Stand-in for React Native's ReactContext: React Native is native code that can't run here.
// getJSModule records each call made on a JS module, in order and from any thread, so that the host
// reads what the JS side would receive.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReactContext extends ContextWrapper {

    private final BlockingQueue<List<Object>> jsCalls = new LinkedBlockingQueue<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    jsCalls.add(call);
                    return null;
                }));
    }

    /**
     * The next recorded JS call: the method's name, then its arguments; null when none comes in time.
     */
    public List<Object> nextJSCall(long timeoutMillis) throws InterruptedException {
        return jsCalls.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
