/*
 * Finds a local network address for the device by scanning its network interfaces.
 */
package com.es.es_edu.tools;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络工具类
 * 
 */
public class NetWorkTool {
	/**
	 * 取得网络的IP
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first address that is neither loopback nor link-local wins, in the order
					// the system lists interfaces, so it may be IPv4 or IPv6.
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		// Reached when no interface has a qualifying address, or when enumeration throws, since
		// the exception is caught and ignored.
		return "";
	}
}
