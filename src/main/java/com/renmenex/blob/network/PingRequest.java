/*
 * Built through forHost, which resolves the name once, then configured by the chained setters.
 * ping() then runs the attempts in sequence on the calling thread.
 */
package com.renmenex.blob.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Measures the round trip to a host: count echo attempts (InetAddress.isReachable, ICMP or the TCP
 * echo port), each limited to timeoutMillis; the result is the average of the answered ones, 0 if
 * none answered.
 */
public class PingRequest {
    private final InetAddress address;
    private int timeoutMillis = 1000;
    private int count = 1;

    private PingRequest(InetAddress address) {
        this.address = address;
    }

    public static PingRequest forHost(String host) throws UnknownHostException {
        return new PingRequest(InetAddress.getByName(host));
    }

    public PingRequest setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public PingRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public Result ping() {
        Result result = new Result();
        int answered = 0;
        double total = 0;
        // Attempts run one after another, so ping() can block for about count * timeoutMillis.
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            try {
                if (address.isReachable(timeoutMillis)) {
                    total += (System.nanoTime() - start) / 1e6;
                    answered++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The average covers answered attempts only: 3 attempts of 40 ms, no answer and 60 ms give
        // 50 ms. No answers, or a count below 1, give 0.
        result.timeMillis = answered == 0 ? 0 : (float) (total / answered);
        return result;
    }

    public static class Result {
        public float timeMillis;
    }
}
