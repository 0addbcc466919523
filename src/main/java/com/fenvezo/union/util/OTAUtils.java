/*
 * Reads system properties and a chip identifier for the device. getProperties reaches
 * SystemProperties by reflection, directly below API 28 and through a cached Method from 28 on,
 * and the Freeme getters build on it. getChipId tries three sources in turn: a proc file or a
 * binder service, then a SoC serial file, then efuse dumps. It moves to the next source only when
 * the previous one returns an empty string. Each reader catches its own failures, so callers get a
 * string rather than an exception.
 */
package com.fenvezo.union.util;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OTAUtils {

    /**
     * Returns an empty string when the lookup fails or gives null; below API 28 the static get is
     * invoked through an instance, and from 28 on through the cached getter with an empty default.
     */
    public static String getProperties(String str) {
        Object temp = null;
        try {
            if (Build.VERSION.SDK_INT < 28) {

                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Object instance = clazz.newInstance();
                Method method = clazz.getMethod("get", String.class);

                temp = method.invoke(instance, new String(str));
            } else {
                temp = getReflectSystemPropertyValue(str, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp != null ? temp.toString() : "";
    }

    /**
     * A null or empty value is treated as missing and replaced by defValue.
     */
    public static String getReflectSystemPropertyValue(String keyName, String defValue) {
        String ret = defValue;
        try {
            ret = readSystemProperty(keyName);
            if (TextUtils.isEmpty(ret)) {
                ret = defValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Cached after the first successful lookup; if the class or method is not found, it stays null
     * and the lookup is tried again on the next call.
     */
    private static Method systemPropertyGetter = null;

    private static String readSystemProperty(String propName) {
        if (systemPropertyGetter == null) {
            try {
                Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
                if (systemPropertyClazz != null) {
                    systemPropertyGetter = systemPropertyClazz.getMethod("get", new Class[]{String.class});
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
            }
        }

        if (systemPropertyGetter != null) {
            try {
                // Invoked as a static method, so the receiver is null; any failure falls through
                // to return null.
                return (String) systemPropertyGetter.invoke(null, new Object[]{propName});
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
        }

        return null;
    }

    public static String getChipId() {
        String id = "";
        id = readProcRid();
        if (TextUtils.isEmpty(id)) {
            id = readSocSerialNumber();
        }
        if (TextUtils.isEmpty(id)) {
            id = readEfuseChipId();
        }
        return id;
    }

    private static String readProcRid() {
        // From API 28 the proc read goes through the binder service instead of a shell process.
        if (Build.VERSION.SDK_INT >= 28) {
            return readFttService("cat proc/rid");
        } else {
            InputStream is = null;
            String id = "";
            try {
                Process exec = Runtime.getRuntime().exec("cat proc/rid");
                int execResult = exec.waitFor();
                if (execResult == 0) {
                    is = exec.getInputStream();
                    // The buffer is sized by available(), so it reads only the bytes ready when
                    // waitFor returns; the result is upper-case hex, e.g. bytes 0x0A and 0xFF give
                    // 0AFF.
                    byte[] buf = new byte[is.available()];
                    is.read(buf);
                    return bytesToHex(buf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return id;
        }
    }

    private static String readFttService(String cmd) {

        IBinder BinderService = null;
        try {

            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Object instance = clazz.newInstance();
            Method method = clazz.getMethod("getService", String.class);

            // A missing service or failed reflection leaves the binder null, which gives an empty
            // string.
            BinderService = (IBinder) method.invoke(instance, new String("FttService"));
        } catch (Exception e) {
        }
        if (BinderService == null) {
            return "";
        }
        String hex = "";
        Parcel p = null;
        Parcel r = null;
        try {
            p = Parcel.obtain();
            r = Parcel.obtain();
            p.writeString(cmd);
            // Sends the command string with transaction code 3 and no flags; a false return gives
            // an empty result.
            boolean transact = BinderService.transact(3, p, r, 0);
            if (transact == false) {
                hex = "";
            } else {
                // Reads the reply as a run of length-prefixed byte arrays: it peeks at the length,
                // rewinds, and lets readByteArray consume both length and data. A zero length only
                // consumes the int and appends nothing. Each chunk's hex is appended in order.
                while (r.dataPosition() < r.dataSize()) {
                    int currentPostion = r.dataPosition();
                    int chunkSize = r.readInt();
                    r.setDataPosition(currentPostion);

                    byte[] chunk = new byte[chunkSize];
                    if (chunkSize != 0) {
                        r.readByteArray(chunk);
                    } else {
                        r.readInt();
                    }
                    hex = hex + bytesToHex(chunk);
                }
            }
            // Recycling and nulling here lets the cleanup below skip parcels already returned, so
            // each parcel is recycled once.
            p.recycle();
            p = null;
            r.recycle();
            r = null;
        } catch (Throwable throwable) {
        }
        // 出现异常时上面的回收未执行, 在此手动释放
        if (null != p) {
            p.recycle();
        }
        if (null != r) {
            r.recycle();
        }

        return hex;
    }

    private static String readSocSerialNumber() {
        InputStream is = null;
        String id = "";
        try {
            Process exec = Runtime.getRuntime().exec("cat /sys/devices/soc0/serial_number");
            int execResult = exec.waitFor();
            if (execResult == 0) {
                is = exec.getInputStream();
                byte[] buf = new byte[is.available()];
                is.read(buf);
                id = new String(buf, "UTF-8");
                id = id.replace("\n", "");
                // The file is read as decimal text and turned into lower-case hex, e.g. 255
                // becomes ff; if parsing fails, the exception is caught and the raw text, newlines
                // removed, is returned.
                id = Long.toHexString(Long.parseLong(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return id;
    }


    private static String readEfuseChipId() {
        String id = "";
        try {
            // The second dump path is tried only when the first yields nothing.
            id = execCommandOutput("cat sys/class/misc/sprd_efuse_otp/dump");
            if (TextUtils.isEmpty(id)) {
                id = execCommandOutput("cat sys/class/misc/sprd_otp_ap_efuse/dump");
            }
            // Needs at least two lines, each longer than five characters, and parses the text
            // after the fifth character of each as hex. With fewer lines the exception is caught,
            // and the raw dump text, which may be empty, is returned.
            String[] split = id.split("\n");
            String p0 = split[0];
            String p1 = split[1];
            String substring1 = p0.substring(5);
            String substring2 = p1.substring(5);
            long l1 = Long.parseLong(substring1, 16);
            long l2 = Long.parseLong(substring2, 16);
            // Packs the two values into a text id: six 6-bit fields, each turned into a character
            // by adding 0x30, then three masked fields printed as zero-padded decimals of width 2,
            // 3 and 3.
            id = String.format("%s%s%s%s%s%s%02d%03d%03d",
                    (char) (((l1 & 0xFC0000) >> 18) + 0x30),
                    (char) (((l1 & 0x3F000) >> 12) + 0x30),
                    (char) (((l1 & 0xFC0) >> 6) + 0x30),
                    (char) (((l1 & 0x3F)) + 0x30),
                    (char) (((l2 & 0x7E000000) >> 25) + 0x30),
                    (char) (((l2 & 0x01F80000) >> 19) + 0x30),
                    (l2 & 0x7C000) >> 14,
                    (l2 & 0x3F89) >> 7,
                    (l2 & 0x7F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String execCommandOutput(String cmd) throws IOException {
        Process process = Runtime.getRuntime().exec(cmd);
        InputStream inputStream = process.getInputStream();
        InputStreamReader ir = new InputStreamReader(inputStream);
        BufferedReader input = new BufferedReader(ir);
        String line = "";
        StringBuilder sb = new StringBuilder(line);
        int exitValue = 0;
        while ((line = input.readLine()) != null) {
            // Lines containing efuse are dropped, and each kept line ends with a newline.
            if (line.contains("efuse")) {
                continue;
            }
            sb.append(line);
            sb.append('\n');
        }
        try {
            // Waits only after all output is read; a non-zero exit is printed, but the collected
            // text is still returned.
            exitValue = process.waitFor();
            if (exitValue != 0) {
                System.err.println("exit value = " + exitValue);
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        }
        return sb.toString();
    }




    private static String bytesToHex(byte[] b) {
        String ret = "";
        String stmp = "";

        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            // Pads one-digit values so each byte gives exactly two hex characters.
            if (stmp.length() == 1) ret += ("0" + stmp);
            else ret += stmp;
        }
        return ret.toUpperCase();
    }

    /**
     * @Description 获取 Freeme 机型名, 未设置时使用 Build.MODEL
     * @return String
     */
    public static String getFreemeModel() {
        // Falls back to Build.MODEL when the property is empty.
        String model = getProperties("ro.build.freemeos_customer_br");
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getFreemeChannel() {
        // Returns an empty string when the property is unset or the lookup fails.
        return getProperties("ro.build.freemeos_channel_no");
    }

    public static String getFreemeCustomer() {
        return getProperties("ro.build.freemeos_customer_no");
    }

}
