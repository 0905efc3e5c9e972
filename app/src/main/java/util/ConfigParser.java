/*
 * parseConfig reads lines into one TunnelProfile: a remote line sets server and port, and every
 * other kept line is stored trimmed in customOptions. buildProfile returns that same object, so
 * parse first; a later parse overwrites customOptions, and a later remote line wins over an
 * earlier one.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import profile.TunnelProfile;

// Reads an OpenVPN-style config: one directive a line, # and ; start comments
public class ConfigParser {

    private final TunnelProfile profile = new TunnelProfile();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        StringBuilder options = new StringBuilder();
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Splits on runs of whitespace, so tabs and repeated spaces separate words alike; a
            // lone remote word falls through to the options.
            String[] words = line.split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                profile.serverName = words[1];
                // With no port word the port is 1194: remote host gives 1194, while remote host
                // 443 udp gives 443 and drops udp; the remote line itself is not kept in the
                // options.
                profile.serverPort = words.length > 2 ? words[2] : "1194";
            } else {
                options.append(line).append('\n');
            }
        }
        profile.customOptions = options.toString();
    }

    public TunnelProfile buildProfile() {
        return profile;
    }
}
