/*
 * Integer codes for network connection type: unknown is 0, Wi-Fi is 1, and 2G to 5G are 2 to 5.
 */
package com.fenvezo.polyunion;

public class FenveZoPolyConstant {
    public static int NETWORK_TYPE_UNKNOWN = 0;
    public static int NETWORK_TYPE_WIFI = 1;
    public static int NETWORK_TYPE_2G = 2;
    public static int NETWORK_TYPE_3G = 3;
    public static int NETWORK_TYPE_4G = 4;
    public static int NETWORK_TYPE_5G = 5;
}
