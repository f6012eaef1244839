/*
 * Reads network facts from the device and checks IPv4 text. The instance methods need the Context
 * passed to the constructor: the connectivity service is fetched from it once and reused by the
 * Wi-Fi, mobile and active-network checks. The MAC and IP lookups instead walk the Java network
 * interfaces directly. The two static methods work on strings alone, and the private-range check
 * runs the format check before it parses any part.
 */
package com.ixrefen.common.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrefen.common.CommonBase;
import com.ixrefen.common.Ext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkHelper extends CommonBase {

    public NetworkHelper(Context context) {
        super(context);
    }

    /**
     * Field initializers run after the super constructor returns, so currentContext must already
     * be set by then; every connectivity method reads this one manager.
     */
    private ConnectivityManager _cm = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * 返回手机MAC地址
     *
     * @return 如果没有获取到MAC地址返回null
     */
    public String getMacAddress() {
        // Returns the hardware address of the first interface that reports a non-empty one, as
        // upper-case hex pairs joined by colons; any exception yields null.
        try {
            byte[] mac;
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface item = e.nextElement();
                mac = item.getHardwareAddress();
                if (mac != null) {
                    if (mac.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            if (sb.length() > 0) {
                                sb.append(':');
                            }
                            // For a Byte argument %02X prints the unsigned value, so a byte of -1
                            // becomes "FF" and 10 becomes "0A".
                            sb.append(String.format("%02X", b));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    public String getIpAddress() {
        try {
            // Stops at the first address that is neither loopback nor link-local, in enumeration
            // order, so the result may be IPv4 or IPv6; a SocketException falls through to null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }

    public boolean hasAvailableNetwork() {
        NetworkInfo networkinfo = _cm.getActiveNetworkInfo();
        // A null result means there is no active network, which counts as unavailable.
        return networkinfo != null && networkinfo.isAvailable();
    }

    public boolean wifiEnabled() {
        return getWifiState() == NetworkInfo.State.CONNECTED;
    }

    public NetworkInfo.State getWifiState() {
        // UNKNOWN is returned when there is no Wi-Fi info or it is not available, so wifiEnabled
        // is true only for a CONNECTED state.
        NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
        NetworkInfo networkinfo = _cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkinfo != null && networkinfo.isAvailable()) {
            state = networkinfo.getState();
        }
        return state;
    }

    public boolean mobileNetworkEnabled() {
        return getMobileNetworkState() == NetworkInfo.State.CONNECTED;
    }

    public NetworkInfo.State getMobileNetworkState() {
        // Same rule as the Wi-Fi state, applied to the mobile network type.
        NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
        NetworkInfo networkinfo = _cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkinfo != null && networkinfo.isAvailable()) {
            state = networkinfo.getState();
        }
        return state;
    }

    /**
     * 验证是否为有效的IP地址
     *
     * @param ipv4 IP地址
     * @return 有效则返回true, 无效则返回false
     */
    public static boolean detectIpAddressFormat(String ipv4) {
        if (Ext.isNullOrEmpty(ipv4)) {
            return false;
        }
        boolean result = false;
        // The dot is escaped because split takes a regex; an empty part, as in "1..2.3", makes
        // parseShort throw, and so does a part beyond the short range such as "70000", giving
        // false.
        String[] tmp = ipv4.split("\\.");
        if (tmp.length == 4) {
            try {
                short n1 = Short.parseShort(tmp[0]);
                short n2 = Short.parseShort(tmp[1]);
                short n3 = Short.parseShort(tmp[2]);
                short n4 = Short.parseShort(tmp[3]);
                result = !(n1 < 0 || n1 > 255 ||
                        n2 < 0 || n2 > 255 ||
                        n3 < 0 || n3 > 255 ||
                        n4 < 0 || n4 > 255);
            } catch (NumberFormatException nfe) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断是否为一个内网的IP地址
     *
     * @param ipv4 IP地址
     * @return 是内网则返回true, 暂时认为是外网则返回false
     */
    public static boolean detectIntranetIpAddress(String ipv4) {
        if (ipv4.equalsIgnoreCase("127.0.0.1") || ipv4.equalsIgnoreCase("localhost")) {
            return true;
        }
        if (detectIpAddressFormat(ipv4)) {
            String[] tmp = ipv4.split("\\.");
            short n1 = Short.parseShort(tmp[0]);
            short n2 = Short.parseShort(tmp[1]);
            return n1 == 10 || (n1 == 172 && n2 >= 16 && n2 <= 31) || (n1 == 192 && n2 == 168) || (n1 == 169 && n2 == 254);
        } else {
            return false;
        }
    }
}
