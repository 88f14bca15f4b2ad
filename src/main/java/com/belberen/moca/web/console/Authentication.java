package com.belberen.moca.web.console;

/**
 * Sign-in of web and console users. A session records the role its user
 * signed in with.
 */
public class Authentication {

    /**
     * The role of a signed-in user: USR for ordinary users, ADMIN for
     * administrators.
     */
    public enum Role {
        USR,
        ADMIN;
    }

    /**
     * No instances; the class only groups the Role enum.
     */
    private Authentication() {
    }
}
