/*
 * Client for the keyboard service's package, config, feedback and stat calls, carried over HTTP by
 * a Thrift protocol. Each blocking call checks connectivity first, then takes a StatsTracker
 * setting and builds a new HttpTransport carrying the shared headers, the API version and the
 * calling thread's one-shot headers. It runs the generated PackageServiceClient and hands the
 * result to the registered interceptors; the timer is finished on success and paused on failure.
 * Async variants wrap a blocking call in an AsyncRequest, post onStart to a handler (the main
 * looper's by default) and queue the task on a serial executor. The transport used by the current
 * thread is kept in a ThreadLocal so its response headers can be captured after the call. The
 * class also implements the transport listener hooks that wrap bodies in CryptoStreams, but each
 * transport gets whichever listener was set through setResponseHandler.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.ime.MainApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeServiceClient implements HttpTransport.Listener, PackageService.PackageApi, AnalyticsTracker2 {

    static final Logger logger = LoggerFactory.getLogger("ImeServiceApi");

    /**
     * Added after the shared headers, so it replaces a shared entry with the same name but is
     * itself replaced by a per-thread extra with that name.
     */
    static final String HEADER_API_VERSION = "ApiVersion";
    static final String API_VERSION = "1.0";

    /**
     * Both strings are 16 bytes in UTF-8, which is what AesCipher requires, giving AES-128.
     */
    static final String DEFAULT_KEY = "AES_KEY_PLACEHLD";
    static final String DEFAULT_IV = "AES_IV_PLACEHOLD";

    protected final SerialExecutor executor = new SerialExecutor("ImeService", 4);
    /**
     * Holds the transport from this thread's latest createRequest; getResponseHeaders reads it and
     * clears it, so captured headers always belong to a request made on the same thread.
     */
    protected final ThreadLocal<HttpTransport> currentRequest = new ThreadLocal<>();
    /**
     * Shared by all threads; createRequest copies it while holding its lock, so later changes do
     * not affect requests already built.
     */
    protected final Hashtable<String, String> headers = new Hashtable<>();
    /**
     * One-shot headers for the calling thread's next request; createRequest merges them and then
     * removes them.
     */
    protected final ThreadLocal<Hashtable<String, String>> extraHeaders = new ThreadLocal<>();

    protected HttpTransport.Listener listener = null;
    protected Context context;
    protected String baseUrl;
    protected BatchSender batcher = null;
    protected final List<RequestInterceptor> interceptors = new ArrayList<>();
    /**
     * 0 leaves the transport's own timeout in place, because createRequest applies only positive
     * values.
     */
    protected int connectTimeout = 0;
    protected int readTimeout = 0;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImeServiceClient getInstance() {
        return MainApp.getInstance().getComponent(ImeServiceClient.class);
    }

    /**
     * A null active network means no connection. Any exception, including a NullPointerException
     * from a null context before init, falls through to the final return.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null;
        } catch (Exception e) {
        }
        return true;  // assume available if the connectivity state can't be read
    }

    /**
     * Each response body gets a new AesCipher and is read in full and decrypted on first access.
     */
    @Override
    public InputStream wrapInputStream(URLConnection connection, InputStream stream) throws IOException {
        CryptoStreams.CipherTransform cipher = new CryptoStreams.AesCipher(DEFAULT_KEY, DEFAULT_IV);
        return new CryptoStreams.DecryptingInputStream(stream, cipher);
    }

    public void onDestroy() {
    }

    /**
     * Request bodies are buffered and only encrypted and sent when the returned stream is closed,
     * so nothing is written until the transport closes it.
     */
    @Override
    public OutputStream wrapOutputStream(URLConnection connection, OutputStream stream) throws IOException {
        CryptoStreams.CipherTransform cipher = new CryptoStreams.AesCipher(DEFAULT_KEY, DEFAULT_IV);
        return new CryptoStreams.EncryptingOutputStream(stream, cipher);
    }

    public static interface RequestInterceptor {

        void intercept(Object request);
    }

    public static interface BatchSender {

        void send(BatchSink sink1, BatchSink sink2, BatchSink sink3);

        public static interface BatchSink {
        }
    }

    /**
     * onStart is posted to the handler given to sendRequest; onSuccess and onFailure are called
     * from AsyncRequest's onResult and onError.
     */
    public static abstract class ResponseCallback<Response> {

        public void onStart() {
        }

        public abstract void onSuccess(Response response, Map<String, List<String>> headers);

        public void onFailure(int statusCode, String message, Map<String, List<String>> headers, Throwable error) {
        }
    }

    /**
     * Connects a ConfigTask to a ResponseCallback. responseHeaders is volatile so that a value
     * written in call() is visible to whichever thread later runs onResult or onError.
     */
    public static abstract class AsyncRequest<Response> extends ConfigTask<Response> {

        final ResponseCallback<Response> callback;
        volatile Map<String, List<String>> responseHeaders;

        public AsyncRequest(ResponseCallback<Response> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(final Response result) {
            if (callback != null) {
                callback.onSuccess(result, responseHeaders);
            }
        }

        @Override
        public void onError(final Throwable error) {
            if (callback != null) {
                // The status code comes from getErrorCode: a ConnectionException's own code,
                // OUT_OF_MEMORY for OutOfMemoryError, and GENERAL_ERROR otherwise.
                callback.onFailure(getErrorCode(error), getErrorMessage(error), responseHeaders, error);
            }
        }

        protected final void setResponseHeaders(Map<String, List<String>> headers) {
            responseHeaders = headers;
        }

        /**
         * Must run on the thread that made the request, because the transport is found through a
         * ThreadLocal. The call() overrides invoke it in finally, so headers are captured and the
         * ThreadLocal cleared on both success and failure.
         */
        protected void captureHeaders(ImeServiceClient client) {
            setResponseHeaders(client.getResponseHeaders());
        }
    }

    /**
     * Example: a failed checkNetwork throws a ConnectionException carrying NO_NETWORK's value, and
     * that value is returned unchanged.
     */
    public static int getErrorCode(Throwable error) {
        if (error instanceof ConnectionException) {
            return ((ConnectionException) error).code;
        }
        if (error instanceof OutOfMemoryError) {
            return ConfigStatus.OUT_OF_MEMORY.getValue();
        }
        return ConfigStatus.GENERAL_ERROR.getValue();
    }

    /**
     * Both non-null branches return getMessage(), so a Throwable without a message still yields
     * null; only a null error gives an empty string.
     */
    public static String getErrorMessage(Throwable error) {
        if (error instanceof Exception) {
            return ((Exception) error).getMessage();
        }
        if (error != null) {
            return error.getMessage();
        }
        return "";
    }

    /**
     * Every interceptor sees the result, null included; an exception from one is printed and does
     * not stop the rest or change the return value.
     */
    private <T> T notifyInterceptors(T result) {
        if (interceptors != null) {
            for (RequestInterceptor interceptor : interceptors) {
                try {
                    interceptor.intercept(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Always removes this thread's entry, so a second call without a new request returns null.
     */
    private Map<String, List<String>> getResponseHeaders() {
        try {
            HttpTransport request = currentRequest.get();
            return request == null ? null : request.getResponseHeaders();
        } finally {
            currentRequest.remove();
        }
    }

    /**
     * Builds a new transport on every call, so timeouts and headers are read at that moment.
     * Headers are merged in this order: shared headers, then the API version, then this thread's
     * extras, and later entries win on equal keys.
     */
    private PackageService.PackageApi createRequest() {
        HttpTransport request = new HttpTransport(baseUrl, listener);
        if (connectTimeout > 0) {
            request.setConnectTimeout(connectTimeout);
        }
        if (readTimeout > 0) {
            request.setReadTimeout(readTimeout);
        }

        // headers
        synchronized (headers) {
            Hashtable<String, String> finalHeaders = new Hashtable<>(headers);
            finalHeaders.put(HEADER_API_VERSION, API_VERSION);

            Hashtable<String, String> extras = extraHeaders.get();
            if (extras != null) {
                finalHeaders.putAll(extras);
                // Consumed here: the thread's next request goes without these headers unless they
                // are set again.
                extraHeaders.remove();
            }
            request.setCustomHeaders(finalHeaders);
        }

        ServiceProtocol java = new ServiceProtocol(request);
        PackageService.PackageServiceClient client = new PackageService.PackageServiceClient(java);

        // Recorded only after the client is built, so getResponseHeaders on this thread returns
        // this transport's headers.
        currentRequest.set(request);
        return client;
    }

    // area analytics
    public void sendFeedbackAsync(final FeedbackRequest feedbackRequest, ResponseCallback<FeedbackResponse> callback) {
        sendFeedbackAsyncOn(feedbackRequest, callback, null);
    }

    /**
     * A null handler is replaced by the main-looper handler inside sendRequest.
     */
    public void sendFeedbackAsyncOn(final FeedbackRequest feedbackRequest,
                                    ResponseCallback<FeedbackResponse> callback, Handler handler) {
        sendRequestAsync(new AsyncRequest<FeedbackResponse>(callback) {
            @Override
            public FeedbackResponse call() throws TException {
                try {
                    return feedback(feedbackRequest);
                } finally {
                    captureHeaders(ImeServiceClient.this);
                }
            }
        }, callback, handler);
    }

    /**
     * Fire-and-forget: there is no callback, and any exception while building or queuing is
     * swallowed; failures of the request itself go to a null callback and are dropped.
     */
    public void sendStat(ResourceKeys key, String ids) {
        try {
            sendStatAsync(new Stat(key.getValue(), ids), null);
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as the other API calls, but there is no result, so interceptors are
     * never notified.
     */
    @Override
    public void notifyStat(Stat stat) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("notifyStat");
        try {
            PackageService.PackageApi client = createRequest();
            client.notifyStat(stat);
            StatsTracker.finishTimer(setting);
        } catch (Throwable th) {
            // The timer is paused rather than finished, and the original Throwable is rethrown
            // unchanged.
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    public void sendStatAsync(final Stat statRequest,
                              ResponseCallback<Void> callback) {
        sendStatAsyncOn(statRequest, callback, null);
    }

    public void sendStatAsyncOn(final Stat statRequest,
                                ResponseCallback<Void> callback, Handler handler) {
        sendRequestAsync(new AsyncRequest<Void>(callback) {
            @Override
            public Void call() throws TException {
                try {
                    notifyStat(statRequest);
                } finally {
                    captureHeaders(ImeServiceClient.this);
                }
                // Void calls must return null; headers were already captured in the finally block
                // above.
                return null;
            }
        }, callback, handler);
    }

    public void setResponseHandler(HttpTransport.Listener handler) {
        listener = handler;
    }

    /**
     * 0 is accepted and means the transport default; only negative values are rejected.
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0)
            throw new IllegalArgumentException("timeout must >= 0");
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        if (readTimeout < 0)
            throw new IllegalArgumentException("timeout must >= 0");
        this.readTimeout = readTimeout;
    }

    @Override // HttpTransport.Listener
    public void onConnect(URLConnection connection) {
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <Response> void sendRequestAsync(ConfigTask<Response> task, ResponseCallback<Response> callback, Handler handler) {
        sendRequest(task, callback, handler, true);
    }

    /**
     * onStart is posted rather than called directly, so it runs later on the handler's thread,
     * before or while the task executes.
     */
    public <Response> void sendRequest(ConfigTask<Response> task, final ResponseCallback<Response> callback, Handler handler, boolean asyncMode) {
        if (handler == null) {
            handler = mainHandler;
        }
        if (handler != null && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onStart();
                }
            });
        }

        // hand the request to the batch sender when one is set, else run it on the executor
        if (batcher != null && asyncMode) {
            batcher.send(new BatchSender.BatchSink() {

            }, new BatchSender.BatchSink() {

            }, new BatchSender.BatchSink() {

            });
        } else {
            executor.execute(task, handler);
        }
    }

    // endAnalytics

    // area ConfigApi

    @Override
    public DictionaryPackageInfos loadDictionaryPackageInfos(DictionaryPackageRequest dictionaryPackageRequest) throws TException {
        // Runs before the timer setting is taken, so a missing network throws ConnectionException
        // with NO_NETWORK without touching StatsTracker.
        checkNetwork();
        Object setting = StatsTracker.getSetting("loadDictionaryPackageInfos");
        try {
            PackageService.PackageApi client = createRequest();
            DictionaryPackageInfos loadDictionaryPackageInfos = client.loadDictionaryPackageInfos(dictionaryPackageRequest);
            StatsTracker.finishTimer(setting);
            // Interceptors run after the timer is finished, so their time is not counted, and
            // their exceptions never reach the caller.
            return notifyInterceptors(loadDictionaryPackageInfos);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    @Override
    public FeedbackResponse feedback(FeedbackRequest feedbackRequest) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("feedback");
        try {
            PackageService.PackageApi client = createRequest();
            FeedbackResponse feedback = client.feedback(feedbackRequest);
            StatsTracker.finishTimer(setting);
            return notifyInterceptors(feedback);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    @Override
    public LanguagePackageInfos loadLanguagePackageInfos(LanguagePackageRequest languagePackageRequest) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("loadLanguagePackageInfos");
        try {
            PackageService.PackageApi client = createRequest();
            LanguagePackageInfos loadLanguagePackageInfos = client.loadLanguagePackageInfos(languagePackageRequest);
            StatsTracker.finishTimer(setting);
            return notifyInterceptors(loadLanguagePackageInfos);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    @Override
    public EmotionPackageInfos loadEmotionPackageInfos(EmotionPackageRequest emotionPackageRequest) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("loadEmotionPackageInfos");
        try {
            PackageService.PackageApi client = createRequest();
            EmotionPackageInfos loadEmotionPackageInfos = client.loadEmotionPackageInfos(emotionPackageRequest);
            StatsTracker.finishTimer(setting);
            return notifyInterceptors(loadEmotionPackageInfos);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    @Override
    public SkinPackageInfos loadSkinPackageInfos(SkinPackageRequest skinListRequest) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("loadSkinPackageInfos");
        try {
            PackageService.PackageApi client = createRequest();
            SkinPackageInfos loadSkinPackageInfos = client.loadSkinPackageInfos(skinListRequest);
            StatsTracker.finishTimer(setting);
            return notifyInterceptors(loadSkinPackageInfos);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    @Override
    public UpdateConfig loadConfig(ConfigRequest request) throws TException {
        checkNetwork();
        Object setting = StatsTracker.getSetting("loadConfig");
        try {
            PackageService.PackageApi client = createRequest();
            UpdateConfig loadConfig = client.loadConfig(request);
            StatsTracker.finishTimer(setting);
            return notifyInterceptors(loadConfig);
        } catch (Throwable th) {
            StatsTracker.pauseTimer(setting);
            throw th;
        }
    }

    /**
     * The message is empty and the code is NO_NETWORK. With no context set by init the check
     * passes, because isNetworkAvailable treats errors as an available network.
     */
    public void checkNetwork() throws ConnectionException {
        if (!isNetworkAvailable(context)) {
            throw new ConnectionException("", ConfigStatus.NO_NETWORK.getValue());
        }
    }

}
