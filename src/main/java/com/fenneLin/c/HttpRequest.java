/*
 * Describes one outgoing HTTP request and carries its result: URL, method, payload, headers, retry
 * count, timeout and redirect flag, plus a table where the status code and response body object
 * are stored. The main constructor normalizes the URL and seeds default Accept headers, and the
 * other constructors delegate to it. addDeviceInfo is a separate, optional step that adds device,
 * user, location and signature headers. Results go in through setStatusCode and setBodyObject and
 * come back out through getStatusCode and getBodyObject.
 */
package com.fenneLin.c;

import android.location.Location;
import android.os.Build;
import android.text.format.Time;

import com.fenneLin.utils.LocationUtils;
import com.fenneLin.utils.TextUtils2;
import com.fenneLin.utils.DeviceInfo2;
import com.fenneLin.utils.NetworkUtils;
import com.fenneLin.b.SettingsStore;
import com.fenneLin.a.AppConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP reqest object.
 *
 */
public class HttpRequest
{
    /**
     * Request verb; each constant carries a numeric code.
     */
    public enum HttpMethod
    {
        METHOD_GET(0),
        METHOD_POST(1);
        
        private final int code;
        private HttpMethod(int c)
        {
            this.code = c;
        }
    }
    
    private String url;
    private String payload;
    /**
     * Request-side object supplied through the five-argument constructor. It is separate from the
     * response body that setBodyObject stores in responseData.
     */
    public Object bodyObject;
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Stays null until addExtraHeaders is first called, so getExtraHeaders can return null.
     */
    private Map<String,String> extraHeaders;
    private boolean redirectable = true;
    private HttpMethod method;
    /**
     * Stays -1 when built through the two-argument constructor.
     */
    private int requestId = -1;
    private boolean cancelled = false;
    private HttpCallback listener;
    private int retryCount = 0;
    /**
     * Stays -1 unless setTimeout is called.
     */
    private int timeout = -1;
    /**
     * Holds the "status_code" and "body_obj" entries. Hashtable rejects null values, so
     * setBodyObject(null) throws NullPointerException.
     */
    private Hashtable<String,Object> responseData;
    public HttpRequest(int reqId, String url, HttpMethod method, HttpCallback listener)
    {
    	this.bodyObject = null;
    	if (!url.startsWith("http://") && !url.startsWith("https://"))
    		url = "https://" + url;
    	
        this.requestId = reqId;
        this.method = method;
        this.listener = listener;
        
        // 解决网址中包含空格的的问题
        this.url = url.replaceAll(" ", "%20");

        this.responseData = new Hashtable<String,Object>();
        initDefaultHeaders();
    }
    
    /**
     * The body object is set after the delegated constructor has finished all default setup.
     */
    public HttpRequest(int reqId, String url, HttpMethod method, HttpCallback listener,Object bodyObj)
    {
    	this(reqId,url,method,listener);
    	this.bodyObject = bodyObj;
    }
    
    public HttpRequest(int reqId, String url, HttpCallback listener)
    {
    	this(reqId,url,HttpMethod.METHOD_GET,listener);
    }
    
    /**
     * Uses -1 as the request id and GET as the method.
     */
    public HttpRequest(String url, HttpCallback listener)
    {
    	this(-1,url,HttpMethod.METHOD_GET,listener);
    }
    
    public Map<String, String> getHeaders()
    {
        return headers;
    }
    
    /**
     * Every constructor chains to the main one, which creates responseData, so this guard passes
     * for any instance.
     */
    public void setStatusCode(int sCode)
    {
    	if (responseData != null)
    		responseData.put("status_code", sCode);
    }

    public void setBodyObject(Object obj)
    {
        if (responseData != null)
    		responseData.put("body_obj", obj);
    }
    
    public void removeHeader(String key)
    {
        headers.remove(key);
    }
    
    public void addHeader(String key, String value)
    {
        headers.put(key, value);
    }
    /**
     * Merges into a map kept apart from headers; later calls overwrite values for keys already
     * present.
     */
    public void addExtraHeaders(Map<String, String> headers) {
    	if (extraHeaders == null) {
			extraHeaders = new HashMap<String,String>();
		}
    	extraHeaders.putAll(headers);
	}
    public void setRedirectable(boolean redirectable)
    {
        this.redirectable = redirectable;
    }
    
    public HttpCallback getListener()
    {
        return listener;
    }
    
    public int getRequestId()
    {
        return requestId;
    }
    
    public Map<String,String> getExtraHeaders() {
		return extraHeaders;
	}
    
    public void setRetryCount(int cnt)
    {
        this.retryCount = cnt;
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }
    
    /**
     * Returns -1 until a status code has been stored.
     */
    public int getStatusCode()
    {
    	if (this.responseData != null && this.responseData.containsKey("status_code"))
    		return (Integer)this.responseData.get("status_code");
    	else
    		return -1;
    }

    /**
     * Returns null until a body object has been stored.
     */
    public Object getBodyObject()
    {
        if (this.responseData != null && this.responseData.containsKey("body_obj"))
        {
            return this.responseData.get("body_obj");
        }
        else
            return null;
    }

    public HttpMethod getMethod()
    {
        return method;
    }
    
    public int getRetryCount()
    {
        return retryCount;
    }
    
    public void setTimeout(int tm)
    {
        this.timeout = tm;
    }
    
    public int getTimeout()
    {
        return timeout;
    }

    public String getUrl()
    {
        return url;
    }

    public String getPayload()
    {
        return payload;
    }
    
    /**
     * Runs from the main constructor. Callers can change these entries afterwards with addHeader
     * or removeHeader.
     */
    protected void initDefaultHeaders()
    {
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "en-us,zh-cn,zh-tw,en-gb,en;q=0.7,*;q=0.3");
        headers.put("Accept-Charset", "big5,gb2312,gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
        headers.put("Accept", "text/html,application/xml;q=0.9,application/xhtml+xml,text/xml;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
    }
    
    /**
     * Not called by any constructor, so these headers appear only when this is invoked explicitly.
     * Keys already present are overwritten.
     */
    public void addDeviceInfo()
    {
        headers.put("info-supgdt", "1");
    	headers.put("info-source", "sdk");
        headers.put("info-adver", "38");
        headers.put("info-readerver", "11");
        headers.put("info-releasetime", "2019-12-30 18:00:00");
    	headers.put("info-imei", DeviceInfo2.getImei());
        headers.put("info-channel", "sdk_default");
        headers.put("info-mac", DeviceInfo2.getMac());
        headers.put("info-imsi", DeviceInfo2.getImsi());
        headers.put("info-androiid", DeviceInfo2.getAndroidId());
        headers.put("info-version", AppConstants.version);
        headers.put("info-subversion", String.valueOf(0));
        // The one-argument URLEncoder.encode turns spaces into '+' and escapes non-ASCII
        // characters, so build strings with such characters still fit in a header value.
        headers.put("info-model", URLEncoder.encode(android.os.Build.MODEL));
        headers.put("info-os", URLEncoder.encode(android.os.Build.VERSION.RELEASE));
        headers.put("info-manufacturer", URLEncoder.encode(android.os.Build.MANUFACTURER));
        headers.put("info-brand", URLEncoder.encode(android.os.Build.BRAND));
        headers.put("info-vendor", URLEncoder.encode(android.os.Build.PRODUCT));
        headers.put("info-device", URLEncoder.encode(android.os.Build.DEVICE));
        headers.put("info-board", URLEncoder.encode(android.os.Build.BOARD));
        headers.put("info-hardware", URLEncoder.encode(android.os.Build.HARDWARE));
    	headers.put("info-totalRam", String.valueOf(DeviceInfo2.getTotalRam()));
        headers.put("info-totalRom", String.valueOf(DeviceInfo2.getTotalRom()));
        headers.put("info-display", Build.DISPLAY);
        headers.put("info-platform", "android");
        headers.put("info-dt", "phone");

        // Current time in milliseconds since the epoch, written as a decimal string.
        Time now = new Time();
        now.setToNow();
        String timeStr = String.valueOf(now.toMillis(true));
        headers.put("info-time", timeStr);

        // 生成vcode
        String tocode = timeStr + AppConstants.version;
        // The same string sent in info-time is joined with the version before signing, so the
        // signature matches that header value.
        String vcode = SignUtil.sign(tocode);
        headers.put("info-vcode", vcode);
        
        headers.put("info-userid", String.valueOf(SettingsStore.getInstance().getUserId()));
        headers.put("info-login", SettingsStore.getInstance().isLoggedIn() ? "1" : "0");
        headers.put("x-auth-token", SettingsStore.getInstance().getAuthToken());
        headers.put("info-product", AppConstants.product);
        headers.put("info-adproduct", AppConstants.adProduct);
        headers.put("info-sv", String.valueOf(7600));
        headers.put("info-network", String.valueOf(NetworkUtils.getNetworkType()));

        headers.put("screen-width", String.valueOf(DeviceInfo2.getScreenSize().x));
        headers.put("screen-height", String.valueOf(DeviceInfo2.getScreenSize().y));
        // Locale.US keeps '.' as the decimal separator regardless of device locale, so 5.46 inches
        // becomes "5.5".
        headers.put("screen-inches", String.format(Locale.US, "%.1f",DeviceInfo2.getScreenInches()));

        headers.put("info-pkg", AppConstants.packageName);
        Location loc = LocationUtils.getLocation();
        // Longitude and latitude are sent only when a location is available, each rounded to two
        // decimals.
        if(loc != null)
        {
            headers.put("info-lon", String.format(Locale.US, "%.2f", loc.getLongitude()));
            headers.put("info-lat", String.format(Locale.US, "%.2f", loc.getLatitude()));
        }

        // The city is URL-encoded and the third-party value is sent raw; each is added only when
        // non-empty.
        if (TextUtils2.isNotEmpty(AppConstants.city))
            headers.put("info-city", URLEncoder.encode(AppConstants.city));
        
        if (TextUtils2.isNotEmpty(AppConstants.thirdSdk))
            headers.put("info-thirdsdk", AppConstants.thirdSdk);
    }
    
    public boolean isRedirectable()
    {
        return redirectable;
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
}
