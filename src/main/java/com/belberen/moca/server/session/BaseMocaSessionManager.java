package com.belberen.moca.server.session;

import com.belberen.moca.server.SecurityLevel;
import com.belberen.moca.web.console.Authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Issues and checks session IDs; subclasses keep the tracked sessions.
 * <p>
 * A session ID reads {@code type:time:random:domain:user:signature}: type T
 * (tracked) or R (remote), the creation time in base 36, the issuing domain
 * (empty for tracked sessions) and a signature over the rest made with the
 * private session salt. Without a salt the signature is unsalted; such IDs
 * are legacy sessions and only valid while legacy sessions are allowed.
 */
public abstract class BaseMocaSessionManager implements MocaSessionManager {

    /**
     * @param remoteWindowSecs how long a remote session ID is valid; 0 for no limit
     */
    protected BaseMocaSessionManager(String myDomain, String[] trustedDomains,
            int remoteWindowSecs, boolean allowLegacySessions, String salt) {
        // A null salt becomes "", which makes signatures unsalted legacy ones.
        _myDomain = myDomain == null ? "" : myDomain;
        _trustedDomains = trustedDomains == null ? new String[0] : trustedDomains;
        // A long multiply, so large windows don't overflow int: 3,000,000 s gives 3,000,000,000
        // ms.
        _remoteWindowMillis = remoteWindowSecs * 1000L;
        _allowLegacySessions = allowLegacySessions;
        _salt = salt == null ? "" : salt;
    }

    @Override
    public String createTracked(String userId, Authentication.Role role,
            Map<String, String> env, SecurityLevel securityLevel) {
        // Tracked IDs carry an empty domain; only the store decides whether they are valid.
        String sessionId = newSessionId(TRACKED, "", userId);
        Date now = new Date();
        // A null role falls back to USR; the environment is stored as an ordered copy of env.
        saveSession(sessionId, new SessionData(userId, role == null ? Authentication.Role.USR : role,
            sessionId, now, new LinkedHashMap<String, String>(env), now));
        return sessionId;
    }

    @Override
    public String createRemote(String userId) {
        return newSessionId(REMOTE, _myDomain, userId);
    }

    /**
     * @return the token, or null when the ID is malformed, wrongly signed, a
     *         tracked session this manager does not keep, or a remote session
     *         of an untrusted domain or older than the remote window
     */
    @Override
    public SessionToken validate(String sessionId) {
        // The signature is everything after the last ':'; base64url text has no ':' in it.
        int sig = sessionId == null ? -1 : sessionId.lastIndexOf(':');
        // With no salt and legacy sessions refused, every ID is rejected, including ones this
        // manager issued.
        if (sig < 0 || (_salt.isEmpty() && !_allowLegacySessions)) {
            return null;
        }
        String payload = sessionId.substring(0, sig);
        // The limit of 5 keeps any ':' in the user ID inside f[4]: "R:k3:abcd:dom:a:b" has user
        // "a:b".
        String[] f = payload.split(":", 5);
        if (f.length != 5 || !sign(payload).equals(sessionId.substring(sig + 1))) {
            return null;
        }
        // Tracked sessions skip the domain and window checks and depend only on checkSession.
        if (f[0].equals(TRACKED)) {
            return checkSession(sessionId) ? new SessionToken(sessionId, f[4], SessionType.TRACKED) : null;
        }
        boolean trusted = f[3].equals(_myDomain) || Arrays.asList(_trustedDomains).contains(f[3]);
        // Age is now minus the base-36 creation time; a window of 0 or less accepts any age.
        boolean inWindow = _remoteWindowMillis <= 0
            || System.currentTimeMillis() - Long.parseLong(f[1], 36) <= _remoteWindowMillis;
        // Any type other than T or R is rejected here.
        return f[0].equals(REMOTE) && trusted && inWindow
            ? new SessionToken(sessionId, f[4], SessionType.REMOTE) : null;
    }

    /**
     * Removes a tracked session; a remote session has nothing to remove.
     */
    @Override
    public void close(SessionToken token) {
        if (token.getType() == SessionType.TRACKED) {
            removeSession(token.getSessionId());
        }
    }

    @Override
    public void close(String sessionId) {
        // IDs that do not validate are ignored rather than raising an error.
        SessionToken token = validate(sessionId);
        if (token != null) {
            close(token);
        }
    }

    /**
     * @return whether the tracked session is kept by this manager
     */
    protected abstract boolean checkSession(String sessionId);

    protected abstract void saveSession(String sessionId, SessionData data);

    protected abstract void removeSession(String sessionId);

    private String newSessionId(String type, String domain, String userId) {
        // Six random bytes encode to exactly 8 base64url characters with no padding.
        byte[] random = new byte[6];
        _random.nextBytes(random);
        String payload = type + ":" + Long.toString(System.currentTimeMillis(), 36) + ":"
            + Base64.getUrlEncoder().encodeToString(random) + ":" + domain + ":" + userId;
        return payload + ":" + sign(payload);
    }

    private String sign(String payload) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((_salt + payload).getBytes(StandardCharsets.UTF_8));
            // The first 18 of the 32 digest bytes encode to 24 base64url characters.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(digest, 18));
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String TRACKED = "T";
    private static final String REMOTE = "R";

    private final String _myDomain;
    private final String[] _trustedDomains;
    private final long _remoteWindowMillis;
    private final boolean _allowLegacySessions;
    private final String _salt;
    private final SecureRandom _random = new SecureRandom();
}
