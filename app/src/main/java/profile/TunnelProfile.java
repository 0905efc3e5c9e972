/*
 * A plain serializable profile: ConfigParser fills server, port and extra options, and VPNService
 * reads it back from a file.
 */
package profile;

import java.io.Serializable;

public class TunnelProfile implements Serializable {

    public String name;
    public String creatorPackage;
    public String serverName;
    public String serverPort;
    public String username;
    public String password;
    public boolean overrideDns;
    public String dns1;
    public String dns2;
    public boolean useCustomConfig;
    public String customOptions = "";
    public int version;
}
