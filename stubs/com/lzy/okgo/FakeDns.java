// Stand-in for the fake-DNS resolver of the unpublished OkGo fork: while enabled, mapped hosts resolve to their mapped IPs.
package com.lzy.okgo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public class FakeDns implements Dns {
    final Map<String, String> hosts = new ConcurrentHashMap<>();
    volatile boolean enabled;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = enabled ? hosts.get(hostname.toLowerCase()) : null;
        return Dns.SYSTEM.lookup(ip != null ? ip : hostname);
    }
}
