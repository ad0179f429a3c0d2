/*
 * Records every request the ads library sends through this test's OkHttpClient, then answers it in
 * the interceptor or passes it on to AdStandIn on port 8090 of this machine. The scheme, host and
 * port are changed, and the path and query are kept. Tests call serve and initAds, run the
 * library, then check urls, posts and the callback arguments that recorder() collects in got. The
 * @After hook makes later requests from this instance's client fail, so they add nothing.
 */
package com.talravik.wingman;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.talravik.flitsersnet.AppTestBase;
import com.talravik.wingman.ads.WingmanAds;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okio.Buffer;
import org.junit.After;

/** A client that records the library's requests and sends them to the ad stand-in, or answers them itself. */
public abstract class WingmanTestBase extends AppTestBase {
    /**
     * Copy-on-write lists, because the interceptor adds to them on OkHttp's threads while the test
     * thread reads them.
     */
    protected final List<String> urls = new CopyOnWriteArrayList<>(), posts = new CopyOnWriteArrayList<>();
    protected final List<Object[]> got = new CopyOnWriteArrayList<>();
    /** When set, the ad configuration every ads request gets. */
    protected volatile String ads;
    /**
     * Volatile so that a flag set on the test thread is seen by the interceptor's threads.
     */
    protected volatile boolean refuse, over;
    protected final OkHttpClient client = new OkHttpClient();

    {
        client.interceptors().add(chain -> {
            Request req = chain.request();
            if (over) throw new IOException("test over"); // timers of earlier tests
            urls.add(req.urlString());
            if (req.body() != null) {
                Buffer b = new Buffer();
                req.body().writeTo(b);
                posts.add(b.readUtf8());
            }
            // && binds tighter than ||: refuse answers every request with 500 and "{}", while ads
            // answers only URLs that contain /ads/.
            if (refuse || ads != null && req.urlString().contains("/ads/")) {
                return new Response.Builder().request(req).protocol(Protocol.HTTP_1_1).code(refuse ? 500 : 200)
                        .body(ResponseBody.create(MediaType.parse("application/json"), refuse ? "{}" : ads)).build();
            }
            // Only scheme, host and port change, so a path such as /targeting/dispatch.php reaches
            // AdStandIn's handler unchanged.
            return chain.proceed(req.newBuilder().url(req.httpUrl().newBuilder().scheme("http").host("localhost").port(8090).build()).build());
        });
    }

    @After
    public void over() {
        // JUnit makes a new instance, with its own client and flags, for each test, so only
        // requests still sent through this instance's client fail.
        over = true;
    }

    protected void serve(String json) {
        // Single quotes become double quotes everywhere, so serve("{'a':1}") stores {"a":1}, and a
        // quote inside a value is changed too.
        ads = json.replace('\'', '"');
    }

    protected void initAds(String location) {
        // The ads library gets this client, so every request it makes passes the interceptor.
        WingmanAds.init(app, new com.talravik.wingman.ads.Options.Builder().setLocation(location).setClient(client).build());
    }

    /** A Callback that hands each (ad, targetParams) it gets to onAd, and equals only itself. */
    protected static WingmanAds.Callback callback(Consumer<Object[]> onAd) {
        return (WingmanAds.Callback) Proxy.newProxyInstance(WingmanAds.Callback.class.getClassLoader(), new Class<?>[] {WingmanAds.Callback.class},
                (p, m, a) -> {
                    // Identity equality, so a callback equals only its own proxy.
                    if (m.getName().equals("equals")) return p == a[0];
                    // Only calls with two arguments reach onAd, and any other method just returns
                    // null.
                    if (a != null && a.length == 2) onAd.accept(a);
                    return null;
                });
    }

    /** A Callback that records each (ad, targetParams) it gets in got. */
    protected WingmanAds.Callback recorder() {
        return callback(got::add);
    }

    protected String described() {
        // Each entry is the first argument's simple class name and then its toString, with entries
        // joined by ", ".
        return got.stream().map(a -> a[0].getClass().getSimpleName() + " " + a[0]).collect(Collectors.joining(", "));
    }
}
