// Stand-in for the org.linphone.core SDK API (not served by any registry): a SIP address ("Name" <sip:user@domain:port;transport=tcp>).
package org.linphone.core;

import java.util.Locale;

/**
 * This stub has no setters for username, domain or port, unlike the SDK's Address.
 */
public class Address {
    private String displayName, scheme = "sip", username, domain, params = "";
    private int port;
    private TransportType transport;

    private Address() {}

    /** Parses a SIP address with optional display name and angle brackets; null if it is not one. */
    static Address parse(String s) {
        if (s == null) return null;
        s = s.trim();
        Address a = new Address();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) return null;
            String name = s.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) name = name.substring(1, name.length() - 1);
            a.displayName = name.isEmpty() ? null : name;
            s = s.substring(lt + 1, gt).trim();
        }
        int colon = s.indexOf(':');
        if (colon < 0) return null;
        a.scheme = s.substring(0, colon).toLowerCase(Locale.ROOT);
        if (!a.scheme.equals("sip") && !a.scheme.equals("sips")) return null;
        String rest = s.substring(colon + 1);
        int q = rest.indexOf('?');
        // URI headers after '?' are dropped in this stub; the SDK keeps them for getHeader.
        if (q >= 0) rest = rest.substring(0, q);
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            String user = rest.substring(0, at);
            int pw = user.indexOf(':');
            // A password in the user part is discarded here; the SDK's Address keeps it for
            // getPassword.
            a.username = pw >= 0 ? user.substring(0, pw) : user;
            if (a.username.isEmpty()) return null;
            rest = rest.substring(at + 1);
        }
        String[] parts = rest.split(";");
        String hostPort = parts[0];
        int portSep = hostPort.startsWith("[") ? hostPort.indexOf(':', hostPort.indexOf(']')) : hostPort.lastIndexOf(':');
        if (portSep >= 0) {
            try { a.port = Integer.parseInt(hostPort.substring(portSep + 1)); } catch (NumberFormatException e) { return null; }
            if (a.port <= 0 || a.port > 65535) return null;
            hostPort = hostPort.substring(0, portSep);
        }
        if (hostPort.isEmpty() || hostPort.contains(" ")) return null;
        a.domain = hostPort;
        StringBuilder other = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.isEmpty()) continue;
            if (p.toLowerCase(Locale.ROOT).startsWith("transport=")) {
                String t = p.substring(10);
                a.transport = null;
                for (TransportType tt : TransportType.values()) if (tt.name().equalsIgnoreCase(t)) a.transport = tt;
                if (a.transport == null) return null;
            } else other.append(';').append(p);
        }
        // Other URI parameters stay one raw string here, with no lookup such as the SDK's
        // getUriParam.
        a.params = other.toString();
        return a;
    }

    Address copy() { return parse(asString()); }

    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null) sb.append(username).append('@');
        sb.append(domain);
        if (port > 0) sb.append(':').append(port);
        if (transport != null && transport != TransportType.Udp) sb.append(";transport=").append(transport.name().toLowerCase(Locale.ROOT));
        return sb.append(params).toString();
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    public String getDisplayName() { return displayName; }
    public int setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; return 0; }
    public String getUsername() { return username; }
    public String getDomain() { return domain; }
    public int getPort() { return port; }
    public TransportType getTransport() { return transport == null ? (scheme.equals("sips") ? TransportType.Tls : TransportType.Udp) : transport; }
    public int setTransport(TransportType t) { transport = t; return 0; }

    @Override public String toString() { return asString(); }
}
