/*
 * Immutable ConnectionCredential carrying a username, password and optional token, each fixed at
 * construction and returned unchanged by its accessor.
 */
package tr.com.torvato.nt.api;

import tr.com.torvato.tms.connection.ConnectionCredential;

public class NtCredential implements ConnectionCredential {

    private final String uname;
    private final String upass;
    private final String oauth;

    /**
     * Private, so an all-null credential can only be built from inside this class.
     */
    private NtCredential() {
        this(null, null, null);
    }

    public NtCredential(String uname, String upass) {
        this(uname, upass, null);
    }

    public NtCredential(String uname, String upass, String oauth) {
        this.uname = uname;
        this.upass = upass;
        this.oauth = oauth;
    }

    public String username() {
        return uname;
    }

    public String password() {
        return upass;
    }

    /**
     * Null when built with the two-argument constructor.
     */
    public String auth() {
        return oauth;
    }

}
