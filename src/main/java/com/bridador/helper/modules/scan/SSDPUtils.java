/*
 * Scans an SSDP reply's header lines for the LOCATION value and returns its host.
 */
package com.bridador.helper.modules.scan;

import java.net.URI;

public class SSDPUtils {

    /**
     * SSDP 应答中 LOCATION 地址的主机名，没有时返回 null
     */
    public static String parseIP(String reply) {
        // Splits on LF with an optional CR, so replies with either line ending work.
        for (String line : reply.split("\r?\n")) {
            int colon = line.indexOf(':');
            // Header names match case-insensitively; colon > 0 skips lines that lack a name, and
            // the first LOCATION found wins.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
                try {
                    // getHost gives null when the value has no host part.
                    return new URI(line.substring(colon + 1).trim()).getHost();
                } catch (Exception e) {
                    // An unparsable value also gives null, and no later lines are tried.
                    return null;
                }
            }
        }
        return null;
    }
}
