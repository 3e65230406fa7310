/*
 * Runs the system ping command against a host and gathers its exit status and both output streams
 * into a CommandResult. A URL is first reduced to its host name, and the name is resolved to an IP
 * address before the process starts. Failures during resolution or while running the process are
 * caught and reported through errorMsg rather than thrown.
 */
package com.fennovel.app.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URI;

/**
 * 网络诊断：ping 一个主机
 */
public class NetworkUtils {

    public static class CommandResult {
        /**
         * Stays -1 when no host name can be taken from the input or an exception occurs; otherwise
         * it holds ping's exit code.
         */
        public int result = -1;
        /** ping 的输出（每个回应一行 "time=..."） */
        public String successMsg = "";
        public String errorMsg = "";
    }

    /** 解析 host（可以是网址，取其主机名）后 ping 其地址 5 次 */
    public static CommandResult isAvailableByPing(String host) {
        CommandResult result = new CommandResult();
        String name = host;
        if (host.contains("://")) {
            // Only the host part of a URL is pinged. getHost can return null, which the next check
            // handles.
            name = URI.create(host).getHost();
        }
        if (name == null || name.isEmpty()) {
            return result;
        }
        try {
            String address = InetAddress.getByName(name).getHostAddress();
            // Sends five echo requests with an overall 10-second deadline, so the call ends even
            // when the address never answers.
            Process process = new ProcessBuilder("ping", "-c", "5", "-w", "10", address).start();
            result.successMsg = read(process.getInputStream());
            result.errorMsg = read(process.getErrorStream());
            // Called after both streams have reached end of file, so it returns the exit code of a
            // process that has finished writing.
            result.result = process.waitFor();
        } catch (Exception e) {
            result.errorMsg = String.valueOf(e.getMessage());
        }
        return result;
    }

    private static String read(java.io.InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
