/*
 * Reads a device identifier for a SIM slot and returns an empty string rather than null when
 * nothing works. Slot 0 uses the public TelephonyManager call. Any other cardId runs four
 * reflective fallbacks, each only while the id is still null. Every exception is swallowed, so a
 * failing step just passes control to the next one. invokeHiddenMethod performs the private-method
 * lookup and call for two of the fallbacks.
 */
package com.fenvezo.union.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  获取IMEI兼容多卡手机
 */
public class TelephonyUtil {
    @SuppressLint("MissingPermission")
    public static String getDeviceId2(Context context, int cardId) {
        String deviceId = null;
        if (cardId == 0) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Proceeds unless READ_PHONE_STATE is denied; otherwise deviceId stays null and
                // the result is empty.
                if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                    deviceId = tm.getDeviceId();
                }
            } catch (Exception e) {
            }
        } else {
            // The first fallback builds a TelephonyManager through a non-public (Context, int)
            // constructor with slot 1 fixed, whatever cardId was passed.
            try { //CardId = 1
                Constructor<TelephonyManager> con = TelephonyManager.class.getDeclaredConstructor(Context.class, int.class);
                deviceId = con.newInstance(context, 1).getDeviceId();
            } catch (Exception e) {
            }
            if (deviceId == null) {
                try {
                    Constructor<TelephonyManager> dualcon = TelephonyManager.class.getDeclaredConstructor(Context.class);
                    TelephonyManager tm2 = dualcon.newInstance(context);
                    // The hidden subscriber-info interface is reached through reflection too.
                    Object subInfo = invokeHiddenMethod("getSubscriberInfo", new Class[] { int.class }, new Object[] { 1 }, TelephonyManager.class,
                            tm2);
                    // getMethod finds only public methods of the returned object's class; a null
                    // subInfo throws here and control moves on to the next fallback.
                    Method getDeviceId = subInfo.getClass().getMethod("getDeviceId");
                    getDeviceId.setAccessible(true);
                    deviceId = (String) getDeviceId.invoke(subInfo);
                } catch (Exception e) {
                }
            }
            if (deviceId == null) {
                // for MTK platform
                try {
                    Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                    Constructor<?> constructor = clazz.getConstructor(Context.class);
                    Object object = constructor.newInstance(context);
                    Method m = clazz.getMethod("getDeviceId", int.class);
                    // Slot 1's value wins over slot 0's on this path.
                    String imei1 = (String) m.invoke(object, 0);
                    String imei2 = (String) m.invoke(object, 1);
                    if (imei2 != null) {
                        deviceId = imei2;
                    } else if (imei1 != null) {
                        deviceId = imei1;
                    }
                } catch (Exception e) {
                }
            }

            // The last fallback passes the caller's cardId, unlike the earlier ones, together with
            // the phone_msim system service object.
            if (deviceId == null) {
                try {
                    Class<?> msClass = Class.forName("android.telephony.MSimTelephonyManager");
                    Constructor<?> msCon = msClass.getConstructor();
                    Object msObj = msCon.newInstance();
                    Object obj = context.getSystemService("phone_msim");
                    deviceId = (String) invokeHiddenMethod("getDeviceId", new Class[] { Object.class, int.class }, new Object[] { obj, cardId }, msClass, msObj);
                } catch (Exception e) {
                }
            }
        }
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Looks up a method declared on cls itself, so inherited methods are not found, makes it
     * accessible, and invokes it on obj, or with cls as the receiver when obj is null, which suits
     * static methods. Returns null only when both cls and obj are null; lookup and invocation
     * errors pass to the caller.
     */
    private static Object invokeHiddenMethod(String method_name, Class<?>[] par_types, Object[] args, Class<?> cls, Object obj)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (cls == null && obj == null) {
            return null;
        }
        Method method = cls.getDeclaredMethod(method_name, par_types);
        method.setAccessible(true);
        Object object = new Object();
        if (obj == null) {
            object = method.invoke(cls, args);
        } else {
            object = method.invoke(obj, args);
        }
        return object;
    }
}
