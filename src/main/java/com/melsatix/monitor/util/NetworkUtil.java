/*
 * Reads network state from Android system services and reduces it to strings. getNetworkType
 * labels the active connection WIFI, 2G, 3G, 4G, Mobile, Unknown or Invalid, and isWifi and
 * isMobileType test those same strings, so the labels must stay in step. The Wi-Fi helpers go
 * through the application context's WifiManager. getGatewayAddress turns the DHCP gateway int into
 * dotted text with formatIpAddress, while getLocalIpAddress enumerates interfaces directly.
 */
package com.melsatix.monitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteOrder;
import java.util.Enumeration;

public class NetworkUtil {
    /**
     * The result is overwritten while scanning, so the last non-loopback, non-link-local address
     * enumerated wins, IPv4 or IPv6. It stays empty when none is found or enumeration throws.
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface next = interfaces.nextElement();
                if (next != null) {
                    for (Enumeration<InetAddress> enumeration = next
                            .getInetAddresses(); enumeration.hasMoreElements(); ) {
                        InetAddress nextElement = enumeration.nextElement();

                        // skip loopback and link-local addresses
                        if (nextElement != null && !nextElement.isLoopbackAddress() &&
                                !nextElement.isLinkLocalAddress()) {
                            ipAddress = nextElement.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipAddress;
    }

    /**
     * Reads the int as four bytes, lowest byte first on little-endian hosts: there 0x0100A8C0
     * gives 192.168.0.1. Masking each shifted value with 0xff keeps bytes of 128 or more positive
     * despite the sign-extending shift.
     */
    public static String formatIpAddress(int ipAddress) {
        StringBuilder ip = new StringBuilder();
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            ip.append(String.valueOf(ipAddress & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress >> 8 & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress >> 16 & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress >> 24 & 0xff));
        } else {
            ip.append(String.valueOf(ipAddress >> 24 & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress >> 16 & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress >> 8 & 0xff)).append(".");
            ip.append(String.valueOf(ipAddress & 0xff));
        }

        return ip.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean network_available = false;
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connectManager) {
            NetworkInfo connectInfo = connectManager.getActiveNetworkInfo();
            if (connectInfo != null && connectInfo.isConnected() && connectInfo.isAvailable()) {
                network_available = true;
            }
        }

        return network_available;
    }

    /**
     * Matches the exact label getNetworkType returns for Wi-Fi.
     */
    public static boolean isWifi(String networkType) {
        return networkType.equals("WIFI");
    }

    /**
     * Null when the context is null or no WifiManager is available.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;
        if (null != context) {
            WifiManager wifiManager = getWifiManager(context);
            if (null != wifiManager) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
        }

        return wifiInfo;
    }

    /**
     * Covers each mobile label getNetworkType can return, including Mobile for a missing
     * TelephonyManager; Unknown and Invalid count as neither mobile nor Wi-Fi.
     */
    public static boolean isMobileType(String networkType) {
        return networkType.equals("2G") ||
                networkType.equals("3G") ||
                networkType.equals("4G") ||
                networkType.equals("Mobile");
    }

    public static WifiManager getWifiManager(Context context) {
        return  (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static DhcpInfo getDhcpInfo(Context context) {
        DhcpInfo dhcpInfo = null;
        WifiManager wifiManager = getWifiManager(context);
        if (null != wifiManager) {
            dhcpInfo = wifiManager.getDhcpInfo();
        }

        return dhcpInfo;
    }

    /**
     * Returns null, not an empty string, when WifiManager gives no DHCP info.
     */
    public static String getGatewayAddress(Context context) {
        String ret = null;

        DhcpInfo dhcpInfo = getDhcpInfo(context);
        if (null != dhcpInfo) {
            ret = formatIpAddress(dhcpInfo.gateway);
        }

        return ret;
    }

    /**
     * Invalid means no context, no ConnectivityManager, or no connected active network; a
     * connection that is neither Wi-Fi nor mobile is Unknown.
     */
    public static String getNetworkType(Context context) {
        String ret = "Invalid";

        if (null == context) {
            return ret;
        }

        ConnectivityManager conMan = ((ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE));

        if (null == conMan) {
            return ret;
        }

        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        if ((null == networkInfo) || !networkInfo.isConnected()) {
            return ret;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            ret = "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (null == telephonyManager) {
                ret = "Mobile";
                return ret;
            }

            // Roaming is reported as 2G before the radio type is checked.
            if (telephonyManager.isNetworkRoaming()) {
                return "2G";
            }

            // Listed radio types map to fixed labels, e.g. GPRS to 2G, HSPA to 3G and LTE to 4G.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    ret = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    ret = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    ret = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    ret = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    ret = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    ret = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    ret = "4G";
                    break;
                default:
                    // Radio types not listed fall back to the subtype name: TD-SCDMA, WCDMA or
                    // CDMA2000, in any case, count as 3G, and anything else is Unknown.
                    if (!networkInfo.getSubtypeName().equalsIgnoreCase("TD-SCDMA") &&
                            !networkInfo.getSubtypeName().equalsIgnoreCase("WCDMA") &&
                            !networkInfo.getSubtypeName().equalsIgnoreCase("CDMA2000")) {
                        ret = "Unknown";
                    } else {
                        ret = "3G";
                    }

                    break;
            }
        } else {
            ret = "Unknown";
        }

        return ret;
    }
}
