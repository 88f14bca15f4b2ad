/*
 * Removes stored user sessions from moca_user_auth in two passes: first the rows whose last access
 * is older than a timeout, then all rows beyond a cap on the most recently accessed sessions. The
 * timeout comes from the caller when it is positive, and otherwise from the
 * security.session-key-idle-timeout setting, which defaults to 1800 seconds. Each pass is a
 * separate command built with MocaCommandBuilderImpl, and both catch -1403.
 */
package com.belberen.moca.components.security;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseSessionExpiration {

   /**
    * Keeps the maxUserSessions rows with the latest last_acc_dt and deletes the rest. Oracle
    * limits the kept rows with rownum over an ordered subquery, and other databases use TOP in a
    * common table expression.
    */
   private static final String QUERY_DELETE_EXTRA_SESSIONS =
         "if (dbtype = 'ORACLE') { [ DELETE FROM moca_user_auth WHERE NOT EXISTS (" +
            " SELECT 1 FROM ( SELECT session_id FROM (" +
            " SELECT session_id FROM moca_user_auth ORDER BY last_acc_dt desc)" +
            " WHERE rownum <= @maxUserSessions) mua_keep" +
            " WHERE mua_keep.session_id = moca_user_auth.session_id)" +
            " ] catch(-1403) }" +
            " else" +
            " { [ WITH mua_keep AS ( SELECT TOP (@maxUserSessions) session_id FROM moca_user_auth" +
            " ORDER BY last_acc_dt desc ) DELETE FROM moca_user_auth" +
            " WHERE NOT EXISTS (SELECT 1 FROM mua_keep" +
            " WHERE mua_keep.session_id = moca_user_auth.session_id)" +
            " ] catch(-1403) }";

   private static final String QUERY_DELETE_TIMEOUT_SESSIONS =
         "[ delete from moca_user_auth where last_acc_dt < to_date(@expirationTimeStamp) ]"
               + " catch(-1403)";

   public void expireSessions(MocaContext mocaContext, Integer userSessionTimeoutSec,
         Integer maxUserSessions) throws MocaException {

      _logger.trace("Running DatabaseSessionExpiration with args userSessionTimeout : {} ,"
            + "maxUserSessions : {} ", userSessionTimeoutSec, maxUserSessions);

      // Filled only after the cap passes validation. Integer.parseInt throws NumberFormatException
      // if the configured value is not an integer.
      Long timeoutMillies = null;

      // The cap is checked first, so a null or non-positive value fails before any configuration
      // read or deletion.
      if (maxUserSessions == null) {
         throw new RequiredArgumentException("max_user_sessions");
      } else if (maxUserSessions <= 0) {
         _logger.error("max_user_sessions can not be 0 or less than that");
         throw new InvalidArgumentException("max_user_sessions");
      } else {
         // Retrieving the moca global session timeout configuration
         timeoutMillies = Integer.parseInt(ServerUtils.globalContext()
               .getConfigurationElement("security.session-key-idle-timeout", "1800")) * 1000L;
      }

      // Providing the precedence to user provided argument value but if it is 0 or negative value
      // then using the value from the moca global registry.
      if (userSessionTimeoutSec != null && userSessionTimeoutSec > 0) {
         // Multiplying by 1000L keeps the arithmetic in long. For example, 600 seconds becomes
         // 600000 ms.
         timeoutMillies = userSessionTimeoutSec * 1000L;
      } else {
         _logger.debug("Provided userSessionTimeout value is NULL or 0, considering the registry "
               + "value : {} millies", timeoutMillies);
      }

      // With the default setting, now minus 1800000 ms gives a cutoff 30 minutes ago. Rows last
      // accessed before that cutoff are deleted.
      String expirationTimeStamp = MocaUtils.formatDate(new Date(System.currentTimeMillis()
            - timeoutMillies));

      MocaCommandBuilder cmdBuilder = new MocaCommandBuilderImpl();

      cmdBuilder.setCommand(QUERY_DELETE_TIMEOUT_SESSIONS);

      cmdBuilder.addContextValue("expirationTimeStamp", expirationTimeStamp);

      // The timeout pass runs before the cap pass, so expired sessions are gone before the newest
      // rows are counted.
      cmdBuilder.execute();

      cmdBuilder = new MocaCommandBuilderImpl();

      cmdBuilder.setCommand(QUERY_DELETE_EXTRA_SESSIONS);

      cmdBuilder.addContextValue("maxUserSessions", maxUserSessions);

      cmdBuilder.execute();

   }

   private static final Logger _logger = LogManager.getLogger(DatabaseSessionExpiration.class);

}
