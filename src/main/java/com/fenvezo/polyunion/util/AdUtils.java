/*
 * Static helpers for an ad SDK: bitmap loading and shaping, dp-to-pixel conversion, rounded view
 * backgrounds and window dimming, connectivity and permission checks, and HTTP calls through the
 * shared OKHttpClient. Each of the two remote fetches comes as a pair: the async method hands the
 * sync method to ExecutorUtil's background executor, and the sync method makes the blocking
 * request and reports through a listener. The DSP fetch reports its results on the thread it runs
 * on, while the splash config fetch parses and reports its data on the main thread. nextSequenceId
 * keeps its counter in a static AtomicInteger, so callers on any thread get distinct ids until the
 * counter wraps.
 */
package com.fenvezo.polyunion.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.listener.DspInfoBack;
import com.fenvezo.polyunion.listener.SplashConfigInfoBackListener;
import com.fenvezo.polyunion.view.Log;
import com.fenvezo.union.AdView;
import com.fenvezo.union.util.OKHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {
    /**
     * Starts at 1 and wraps back to 1, so nextSequenceId never hands out 0.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(1);
    private static boolean debugEnabled = false;

    public static Bitmap loadResourceBitmap(String name) {
        // Reads the image from the classpath under /res/, not from Android resources.
        InputStream is = AdUtils.class.getResourceAsStream("/res/" + name);
        return BitmapFactory.decodeStream(is);
    }

    public static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 2.75 is
        // 13.75, plus 0.5 gives 14.25, which casts to 14; a plain cast would give 13.
        return (int)(dp * density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // Metrics come from the default display through the application context's WindowManager;
        // the background helpers use only its density.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isNotBlank(String str) {
        // trim() removes leading and trailing whitespace, so a string of only spaces counts as
        // blank.
        return str != null && !"".equals(str.trim());
    }

    public static boolean isNetworkConnected(Context context) {
        boolean online = false;
        // Any exception, such as the SecurityException thrown without ACCESS_NETWORK_STATE, is
        // treated as offline.
        try {
            ConnectivityManager mainCM = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mainCM != null) {
                NetworkInfo info = mainCM.getActiveNetworkInfo();
                if (info != null) online = info.isConnected();
            }
        } catch (Exception e) {
            Log.e("The android.permission.ACCESS_NETWORK_STATE needed!");
            online = false;
        }
        return online;
    }

    public static void setWhiteRoundBackground(Context context, View view) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        // The 13.33dp radius is truncated to whole pixels: at density 3 it is 39.99, stored as 39.
        int cornerRadius = (int)(13.33 * dm.density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius((float)cornerRadius);
        // Below Jelly Bean this method sets nothing, so the view keeps its old background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
    }

    public static void setGrayRoundBackground(Context context, View view) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        // At density 2.5 the 18dp radius becomes 45 pixels.
        int cornerRadius = (int)(18.0f * dm.density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#B1A8A1"));
        drawable.setCornerRadius((float)cornerRadius);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void fetchAndLog(final String tag, final String url) {
        // Fire-and-forget GET: the outcome is only logged, and the caller gets nothing back.
        Request request = new Request.Builder().url(url).build();
        OKHttpClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("[" + tag + "] FAILED: " + url);
                if (e != null) Log.e(e);
                if (call != null) call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // body().string() reads and consumes the whole body, so it can be read only
                    // once.
                    Log.i("[" + tag + "] SUCCESS: " + response.code() + " " +
                            response.body().string() + " " + url);
                } else if (response != null) {
                    // On a non-2xx status this logs the body object's toString(), not the body
                    // text.
                    String bodyStr = response.body() != null ?
                            response.body().toString() : "none";
                    Log.i("[" + tag + "] FAILED: " + response.code() + " " +
                            bodyStr + " " + url);
                } else {
                    Log.i("[" + tag + "] FAILED: " + url);
                }
                // Closing releases the connection on both the success path and the non-2xx path.
                if (response != null) response.close();
            }
        });
    }

    public static String getUserAgent(Context context) {
        // The User-Agent is cached in a private preferences file. An empty string is returned if
        // it was never stored. Both POST requests send it as a header.
        SharedPreferences prefs = context.getSharedPreferences(
                "fenvezo.sdk.ua", Context.MODE_PRIVATE);
        return prefs.getString("User-Agent", "");
    }

    public static void requestDspInfo(final Context context, final String appId,
            final String adslotId, final String osadid,
            final DspInfoBack callback) {
        // The callback is invoked on the background thread, not the caller's thread.
        ExecutorUtil.executeOnBackground(new Runnable() {
            public void run() {
                requestDspInfoSync(context, appId, adslotId, osadid, callback, true);
            }
        });
    }

    public static void requestDspInfoSync(Context context, String appId,
            String adslotId, String osadid,
            DspInfoBack callback, boolean addBaseData) {
        // Every callback gets the elapsed time since this point. Error paths pass -99 as
        // criteriaId and 0 as dspCode, except the no-slot case, which passes the server's values.
        long start = SystemClock.elapsedRealtime();
        // When offline, the method fails before building any request.
        if (!isNetworkConnected(context)) {
            callback.onError("网络不可用", "", -99, 0,
                    SystemClock.elapsedRealtime() - start);
            return;
        }
        try {
            // If the check JSON has no media object, the put below throws, and the generic catch
            // reports it as an exception.
            String checkJson = AdView.getOtherSDKCheckJson(
                    context, appId, adslotId, 0, osadid);
            JSONObject checkObj = new JSONObject(checkJson);
            JSONObject mediaObj = checkObj.optJSONObject("media");
            mediaObj.put("os_realPkg", osadid);
            mediaObj.put("sdk_ver", com.fenvezo.polyunion.view.AdView.getSDKVersion());
            JSONArray dspArr = checkObj.optJSONArray("ids");
            // A missing ids array is replaced by an empty one, so the request always carries ids.
            if (dspArr == null) dspArr = new JSONArray();

            String extParams = AdView.getOtherDspReqparams(context, appId, adslotId, osadid);
            if (!isNotBlank(extParams)) {
                // A blank value becomes "{}". reqparam is put as a string, so it is sent as a
                // quoted JSON string, not a nested object.
                extParams = new JSONObject().toString();
            }

            // JSONObject.put returns the same object, so these calls add fields to checkObj itself
            // before it is serialized.
            String postData = checkObj.put("ids", dspArr)
                    .put("media", mediaObj)
                    .put("reqparam", extParams)
                    .put("debug", DebugConfig.isDebugMode() ? 1 : 0)
                    .toString();
            String url = "https://api.vendor.example/strategy/frequency";
            Log.i("get httpGetDspInfo reqData: " + postData);

            MediaType MT_JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(MT_JSON, postData);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", getUserAgent(context))
                    .post(body)
                    .build();
            // execute() blocks, so this method must run off the main thread, where Android forbids
            // network calls.
            Response response = OKHttpClient.getOkHttpClient().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                String resultStr = response.body().string();
                Log.i("get httpGetDspInfo Result: " + resultStr);
                // An empty body is reported as an error, not parsed.
                if (!isNotBlank(resultStr)) {
                    callback.onError("dsp内容为空", "", -99, 0,
                            SystemClock.elapsedRealtime() - start);
                    return;
                }
                JSONObject resultObj = new JSONObject(resultStr);
                // getInt throws JSONException when code is missing, which lands in the generic
                // catch.
                int code = resultObj.getInt("code");
                if (code != 0) {
                    callback.onError("dsp接口错误[" + code + "]", "", -99, 0,
                            SystemClock.elapsedRealtime() - start);
                    return;
                }
                // A missing result object makes dataObj null; the next line then throws, and the
                // generic catch reports it.
                JSONObject dataObj = resultObj.optJSONObject("result");
                JSONArray dspSlots = dataObj.optJSONArray("dspSlots");
                JSONObject popConf = dataObj.optJSONObject("popConf");
                String searchId = dataObj.optString("searchId", "");
                int dspCode = dataObj.optInt("dspCode", 0);
                // The default of -99 matches the criteriaId used on the other error paths.
                int criteriaId = dataObj.optInt("criteriaId", -99);
                // Having no slots is an error, but it still passes on the server's searchId,
                // criteriaId and dspCode.
                if (dspSlots == null || dspSlots.length() == 0) {
                    callback.onError("无可用dsp广告位", searchId, criteriaId, dspCode,
                            SystemClock.elapsedRealtime() - start);
                    return;
                }
                callback.onDspInfosBack(
                        new AdRequestInfo(appId, adslotId, searchId, criteriaId,
                                dspCode, osadid, dspSlots, popConf),
                        SystemClock.elapsedRealtime() - start, dspCode);
            } else {
                // The HTTP status is put into the message when a response exists.
                callback.onError(response == null ? "dsp获取失败" :
                        ("dsp获取失败[" + response.code() + "]"), "", -99, 0,
                        SystemClock.elapsedRealtime() - start);
            }
        } catch (SocketTimeoutException e) {
            // This catch must stay before the general Exception catch, or timeouts would get the
            // generic message.
            Log.e(e);
            callback.onError("dsp获取超时", "", -99, 0,
                    SystemClock.elapsedRealtime() - start);
        } catch (Exception e) {
            Log.e(e);
            String msg = e.getMessage();
            if (isNotBlank(msg)) {
                // Tabs and line breaks become underscores and the text is capped at 64 characters:
                // "bad\nvalue" becomes "bad_value".
                msg = msg.trim().replaceAll("[\\t\\n\\r]", "_");
                if (msg.length() > 64)
                    msg = msg.substring(0, 64);
            } else {
                // A null or blank message falls back to the exception's class name, such as
                // NullPointerException.
                msg = e.getClass().getSimpleName();
            }
            callback.onError("dsp获取异常[" + msg + "]", "", -99, 0,
                    SystemClock.elapsedRealtime() - start);
        }
    }

    public static void requestSplashConfig(final Context context, final String appId,
            final String osadid, final SplashConfigInfoBackListener listener) {
        // The listener is called on the background thread for request failures, and on the main
        // thread for parse results.
        ExecutorUtil.executeOnBackground(new Runnable() {
            public void run() {
                requestSplashConfigSync(context, appId, osadid, listener, true);
            }
        });
    }

    /**
     * The HTTP call and the body read run on the calling thread, but the body is parsed on the main
     * thread. An error thrown while parsing there is only printed, so the listener gets
     * no callback in that case.
     */
    public static void requestSplashConfigSync(Context context, String appId,
            final String osadid, final SplashConfigInfoBackListener listener,
            boolean addBaseData) {
        MediaType MT_JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is {"appId": appId, "slotId": osadid}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("slotId", osadid);
            RequestBody body = RequestBody.create(MT_JSON, String.valueOf(obj));
            Request request = new Request.Builder()
                    .url("https://api.vendor.example/get/product/fix/conf")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", getUserAgent(context))
                    .post(body)
                    .build();
            // The HTTP status is not examined; whatever body comes back goes to the parser.
            final Response response = OKHttpClient.getOkHttpClient().newCall(request).execute();
            // The body is read here, off the main thread; json is final so the main-thread
            // Runnable can capture it.
            final String json = response.body().string();
            ExecutorUtil.postToMainThread(new Runnable() {
                public void run() {
                    try {
                        if (!isNotBlank(json)) {
                            listener.onError("No data");
                            return;
                        }
                        JSONObject obj = new JSONObject(json);
                        // A nonzero code gives the same "No data" message as an empty body.
                        if (obj.getInt("code") != 0) {
                            listener.onError("No data");
                            return;
                        }
                        JSONObject dataObj = obj.optJSONObject("data");
                        JSONArray arr = dataObj == null ? null : dataObj.optJSONArray("productAd");
                        // An empty or missing productAd array is a success with null; only the first
                        // entry is passed on when there are several.
                        if (arr == null || arr.length() == 0) {
                            listener.onInfoBack(null);
                        } else {
                            listener.onInfoBack(arr.getJSONObject(0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e.toString());
        }
    }

    // Returns the current id and advances the counter, wrapping back to 1 after 0xFFFFFF
    public static int nextSequenceId() {
        AtomicInteger counter = requestCounter;
        int max = 0xFFFFFF;
        int oldVal;
        int newVal;
        // The loop retries when another thread changed the counter between get and compareAndSet.
        // At 0xFFFFFF (16777215) it returns 16777215 and stores 1.
        do {
            oldVal = counter.get();
            newVal = oldVal + 1;
            if (newVal > max) newVal = 1;
        } while (!counter.compareAndSet(oldVal, newVal));
        return oldVal;
    }

    /**
     * Returns null on a non-2xx status, on any exception, or when the bytes do not decode.
     */
    public static Bitmap downloadBitmap(String url, int timeout) {
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = OKHttpClient.getOkHttpClient().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                // The stream is fully consumed by decoding before the response is closed.
                response.close();
                return bmp;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        // Closes the response left open by a failed status or an exception.
        if (response != null) response.close();
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Anything other than PERMISSION_DENIED counts as granted.
        return context.getApplicationContext()
                .checkCallingOrSelfPermission(permission)
                != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Masking technique: the method draws an opaque rounded rectangle, then draws src with SRC_IN,
     * so src pixels survive only inside that shape. The output has the same size as src.
     */
    public static Bitmap roundCorners(Bitmap src, int radius) {
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Bitmap output = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(rect);
        float rx = (float)radius;
        // Only the mask's alpha matters under SRC_IN; this RGB never shows.
        int color = 0xFF424242;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Clearing to fully transparent makes the corners outside the rectangle transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, rx, rx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    /**
     * Sets alpha 0.4 on the whole window. restoreWindow sets it back to 1.0, so the two calls are
     * meant to be used in pairs.
     */
    public static void dimWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);
    }

    public static void restoreWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    public static Bitmap extractThumbnail(Bitmap src, int width, int height) {
        // ThumbnailUtils scales and center-crops to exactly width by height.
        return ThumbnailUtils.extractThumbnail(src, width, height);
    }

    /**
     * Keeps a centered circle whose diameter is the shorter side. The output keeps the full source
     * size, and everything outside the circle is transparent.
     */
    public static Bitmap cropToCircle(Bitmap src) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int left;
        int top;
        int right;
        int bottom;
        float radius;

        if (srcW > srcH) {
            // Landscape: for 300x200 the square is left 50, right 250, top 0, bottom 200, with
            // radius 100.
            left = (srcW - srcH) / 2;
            top = 0;
            bottom = srcH;
            right = left + bottom;
            // Integer division happens before the float conversion, so an odd side of 201 gives
            // radius 100.
            radius = bottom / 2;
        } else if (srcH > srcW) {
            left = 0;
            top = (srcH - srcW) / 2;
            right = srcW;
            bottom = top + srcW;
            radius = srcW / 2;
        } else {
            left = 0;
            top = 0;
            right = srcW;
            bottom = srcH;
            radius = srcW / 2;
        }

        Bitmap output = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xFF424242;
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // A rounded rectangle whose corner radius is half its side draws as a circle.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is the source and the destination, so src is copied without scaling, and
        // only the circle area stays visible.
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }
}
