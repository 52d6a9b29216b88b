// Stand-in for the org.linphone.core SDK API (not served by any registry): credentials kept by the core.
package org.linphone.core;

public class AuthInfo {
    final String username, userid, password, ha1, realm, domain, algorithm;
    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain, String algorithm) {
        this.username = username; this.userid = userid; this.password = password; this.ha1 = ha1;
        this.realm = realm; this.domain = domain; this.algorithm = algorithm;
    }
    public String getUsername() { return username; }
    public String getUserid() { return userid; }
    public String getPassword() { return password; }
    /**
     * ha1, realm and algorithm have no getters here, unlike the SDK's AuthInfo.
     */
    public String getDomain() { return domain; }
}
