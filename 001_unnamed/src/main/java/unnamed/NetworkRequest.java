/*
 * Describes one HTTP request and builds its wire form. The constructor sets the method, URL,
 * encryption flag and a User-Agent header, and prepareParams merges default parameters into the
 * query or post map according to the method. getQueryString and getPostBody then flatten those
 * maps into "&"-joined text. When the request is encrypted, getPostBody replaces the body with an
 * encrypted form and keeps the freshly made key and IV in this object, because decryptBody needs
 * them to read the response. So getPostBody must run before decryptBody on the same instance.
 */
package unnamed;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private static final String logTag = NetworkRequest.class.getSimpleName();

    private HttpMethod method;

    private String url;

    private AdSource paramProvider;

    protected Map<String, String> headers = new HashMap<String, String>();

    protected Map<String, String> queryParams = new HashMap<String, String>();

    protected Map<String, String> postParams = new HashMap<String, String>();

    private byte[] iv; // Used for encrypting data
    private byte[] key; // Symmetric key for encrypting the post body


    private boolean encrypted;

    private int connectTimeout = 60 * 1000;

    private int readTimeout = 60 * 1000;

    private boolean useCache = true;

    private boolean enabled = true;

    /**
     * The value -1 means no cache expiry is set, and hasCacheExpiry checks for exactly this value.
     */
    private long cacheExpiry = -1;


    public NetworkRequest(HttpMethod method, String url, boolean encrypted, AdSource paramProvider) {
        this.method = method;
        this.url = url;
        this.encrypted = encrypted;
        this.paramProvider = paramProvider;

        headers.put("User-Agent", AndroidEnv.getUserAgent());

    }

    /**
     * Sources are merged in order, so on a duplicate key a later source overwrites an earlier one:
     * auth, then common, then device, then the provider's encrypted or plain set as chosen by
     * isEncrypted.
     */
    private void addDefaultParams(Map<String, String> params) {
        params.putAll(AuthParams.getInstance().getParams());

        params.putAll(CommonParams.getParams());

        params.putAll(DeviceParams.getParams());

        if (paramProvider != null) {

            if (isEncrypted()) {
                params.putAll(paramProvider.getEncryptedParams());
            } else {
                params.putAll(paramProvider.getPlainParams());
            }
        }
    }

    /**
     * A new salt, IV and key are made on every call and overwrite the previous key and IV, so only
     * the response to the latest encrypted body can be decrypted. The body is encrypted with the
     * device's key exponent and modulus, and the result and the key version are joined as a form
     * string.
     */
    private String encryptBody(String body) {
        byte[] salt = CryptoUtil.generateRandomBytes(8);

        // Generate iv
        this.iv = CryptoUtil.generateRandomBytes(16);

        // Generate key
        this.key = CryptoUtil.generateKey();

        Map<String, String> encryptedRequest = new HashMap<String, String>();

        DeviceInfo deviceInfo = new DeviceInfo();

        DeviceInfoCollector.getInstance().fill(deviceInfo, null);

        encryptedRequest.put("sm", CryptoUtil.encrypt(body, key, iv, salt,
                deviceInfo.getKeyExponent(), deviceInfo.getKeyModulus()));

        encryptedRequest.put("sn", deviceInfo.getKeyVersion());

        return UrlEncoder.join(encryptedRequest, "&");
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * A null or blank input gives an empty string. Otherwise the Base64 text is decrypted with the
     * key and IV from the last encryptBody call, and the method returns null if decryption yields
     * null.
     */
    protected String decryptBody(String body) {
        String plainBody = null;

        if (body == null || body.trim().length() == 0) {
            plainBody = "";
        } else {
            byte[] dataBytes = Base64.decode(body.getBytes(), Base64.DEFAULT);

            byte[] decryptedData = CryptoUtil.decrypt(dataBytes, key, iv);

            if (decryptedData != null) {
                plainBody = new String(decryptedData);
            }
        }

        return plainBody;
    }

    public void prepareParams() {

        // A disabled request gets no default parameters and keeps only those added by callers.
        if (!enabled) {
            return;
        }

        if (method == HttpMethod.GET) {

            addDefaultParams(queryParams);

        } else if (method == HttpMethod.POST) {

            addDefaultParams(postParams);
        }
    }

    public void setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean hasCacheExpiry() {
        return cacheExpiry != -1;
    }


    public long getCacheExpiry() {
        return cacheExpiry;
    }

    /**
     * Normalizes the header map in place and returns the live map itself, so callers can modify
     * it.
     */
    public Map<String, String> getHeaders() {

        UrlEncoder.normalize(headers);

        return headers;
    }


    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUrl() {
        return url;
    }

    public void addPostParams(Map<String, String> additionalParams) {
        postParams.putAll(additionalParams);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }


    public boolean isEncrypted() {
        return encrypted;
    }


    public int getReadTimeout() {
        return readTimeout;
    }

    public String getQueryString() {

        UrlEncoder.normalize(queryParams);
        String queryString = UrlEncoder.join(queryParams, "&");

        SdkLogger.log(SdkLogger.LogLevel.INTERNAL, logTag, "Get params: " + queryString);

        return queryString;
    }

    public String getPostBody() {
        UrlEncoder.normalize(postParams);

        String postBody = UrlEncoder.join(postParams, "&");

        SdkLogger.log(SdkLogger.LogLevel.INTERNAL, logTag, "Post body url: " + getUrl());
        SdkLogger.log(SdkLogger.LogLevel.INTERNAL, logTag, "Post body: " + postBody);

        if (isEncrypted()) {

            postBody = encryptBody(postBody);

            SdkLogger.log(SdkLogger.LogLevel.INTERNAL, logTag, "Encrypted post body: " + postBody);
        }

        return postBody;
    }
}
