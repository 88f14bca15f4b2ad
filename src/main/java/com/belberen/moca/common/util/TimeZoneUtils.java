package com.belberen.moca.common.util;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common convenience methods for providing access to system time zone data as well as
 * converting {@link Date} objects between {@link TimeZone} objects.
 */
public class TimeZoneUtils {

	/**
	 * Returns a Date object with the current date and time in the system common time zone.
	 * See {@link TimeZoneUtils#getCommonTimeZone()}
	 * 
	 * @return
	 */
	public static Date getCurrentCommonTZDate() {
		// The current instant is treated as a wall-clock time in the JVM zone and shifted to the
		// common zone, so the returned Date only reads correctly when formatted in the JVM zone.
		return convertDate(new Date(), TimeZone.getDefault(), getCommonTimeZone());
	}
	
	/**
	 * Returns a Date object with the current date and time in the system's server (JVM) time zone.
	 * See {@link TimeZoneUtils#getServerTimeZone()}
	 * 
	 * @return
	 */
	public static Date getCurrentServerTZDate() {
		// Source and target are both the JVM default zone, so this returns the current Date
		// unchanged.
		return convertDate(new Date(), TimeZone.getDefault(), getServerTimeZone());
	}
	
	/**
	 * Converts the <code>Date</code> <code>date</code> from the time zone specified by 
	 * <code>dateTimeZone</code> to the time zone specified by <code>newTimeZone</code>.
	 * <p>
	 * Date conversions are cached for performance.
	 * @param date
	 * @param dateTimeZone
	 * @param newTimeZone
	 * @return
	 */
	public static synchronized Date convertDate(Date date, TimeZone dateTimeZone, TimeZone newTimeZone) {
		// Results are cached per date, source zone and target zone; the method is synchronized
		// because neither the LRU map nor the inner HashMaps are thread-safe.
		Map<TimeZone, Map<TimeZone, Date>> zoneZoneDate = _dateTimeZoneConversion.get(date);
		if (zoneZoneDate == null) {
			zoneZoneDate = new HashMap<TimeZone, Map<TimeZone, Date>>();
			// Cache keys are the caller's Date objects, so a caller that mutates a Date after the
			// call leaves a stale entry under the changed value.
			_dateTimeZoneConversion.put(date, zoneZoneDate);
		}
		Map<TimeZone, Date> zoneDate = zoneZoneDate.get(dateTimeZone);
		if (zoneDate == null) {
			zoneDate = new HashMap<TimeZone, Date>();
			zoneZoneDate.put(dateTimeZone, zoneDate);
		}
		Date commonTZDate = zoneDate.get(newTimeZone);
		// A null result (null input date) is never stored, so it is recomputed on every call.
		if (commonTZDate == null) {
			commonTZDate = calculateConvertedDate(date, dateTimeZone, newTimeZone);
			zoneDate.put(newTimeZone, commonTZDate);
		}
		return commonTZDate;
	}
	
	/**
	 * Calculate the actual date conversion
	 * 
	 * @param date
	 * @param dateTimeZone
	 * @param newTimeZone
	 */
	private static Date calculateConvertedDate(final Date date, final TimeZone dateTimeZone,
			final TimeZone newTimeZone) {
		final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
		if (date == null) { // No date, no conversion
			return null;
		}
		
		// When conversions are disabled the input is returned as is, and that unconverted value is
		// still cached.
		if (!isConversionsEnabled()) {
			log.trace("Time-zone conversions disabled. Date unconverted.");
			return date;
		}
		
		log.trace("Converting date time-zone...");
		// Zones are compared by ID only; two different IDs with identical rules still go through
		// the format and parse round trip.
		if (dateTimeZone.getID().equals(newTimeZone.getID())) {
			log.trace("Current and target zones are the same {} - {}. Skipping conversion.",
				dateTimeZone.getID(), dateTimeZone.getDisplayName());
			return date;
		}
		// The runtime formatter uses the JVM default zone, so the date's wall-clock fields are
		// read in the server zone.
		SimpleDateFormat runTimeFormatter = new SimpleDateFormat(DATE_FORMAT);
		String sourceStr = runTimeFormatter.format(date);
		log.trace("  Input:[{}] TZ:[{} - {}]", sourceStr
			, dateTimeZone.getID(), dateTimeZone.getDisplayName());
		SimpleDateFormat sourceFormatter = new SimpleDateFormat(DATE_FORMAT);
		sourceFormatter.setTimeZone(dateTimeZone);
		SimpleDateFormat targetFormatter = new SimpleDateFormat(DATE_FORMAT);
		targetFormatter.setTimeZone(newTimeZone);

		Date sourceDate = null;
		try {
			// Reading those same fields as if they were in the source zone gives the true instant;
			// for example, 10:00 read as UTC+2 becomes 08:00 UTC.
			sourceDate = sourceFormatter.parse(sourceStr);
		} catch (ParseException pe) {
			// Can't get here, the string was produced with the same format
		}
		
		Date outDate = null;
		// The instant is rendered in the target zone and parsed back in the JVM zone, so the
		// result shows the target wall-clock time when displayed locally.
		String outStr = targetFormatter.format(sourceDate);
		try {
			// The pattern keeps milliseconds, so the round trip loses no sub-second precision.
			outDate = runTimeFormatter.parse(outStr);
		} catch (ParseException pe) {
			// Can't get here, the string was produced with the same format
		}
		log.trace("  Output: [{}] TZ:[{} - {}]", outStr
			, newTimeZone.getID(), newTimeZone.getDisplayName());
		return outDate;
	}
	
	/**
	 * Returns the common time zone for the system, loaded from the server time zone policy.
	 * 
	 * @return
	 */
	public static synchronized TimeZone getCommonTimeZone() {
		// Policies are loaded lazily once per JVM, and the synchronized methods keep the load from
		// running concurrently.
		if (!_policiesLoaded) {
			loadPolicies();
		}
		return _commonTimeZone;
	}
	
	/**
	 * Returns the time zone of the JVM.
	 * 
	 * @return
	 */
	public static TimeZone getServerTimeZone() {
		return TimeZone.getDefault();
	}
	 
	public static synchronized boolean isConversionsEnabled() {
		if (!_policiesLoaded) {
			loadPolicies();
		}
		return _conversionEnabled;
	}

	private static void loadPolicies() {
		String commonTimeZoneId = null;
		Integer backdoorDisableFlag = null;
		
		log.trace("Loading server time Zone definition...");

        MocaResults mocaRes = null;
		try {
		    // This needs a current MOCA context on the calling thread; a missing policy only logs,
		    // leaving the zone ID and flag null.
		    mocaRes = MocaUtils.currentContext().executeCommand(
				"list policies " +
				" where polcod='SYSTEM-INFORMATION'"+
				"   and polvar='SERVER'"+
				"   and polval='TIME-ZONE'");
		} catch (NotFoundException nfe) {
			log.error("Server Time Zone Policy Not Loaded.");
		} catch (MocaException e) {
		    log.error("Unexpected MOCA error reading System Time Zone Policy.");
        }

		try {
			if (mocaRes != null) {
			    // Only the first policy row is read.
			    mocaRes.next();
	            commonTimeZoneId = mocaRes.getString("rtstr1");
	            backdoorDisableFlag = mocaRes.getInt("rtnum1");
			}
		} finally {
		    if (mocaRes != null) {
		        mocaRes.close();
		    }
		}
		
		log.trace("Common Time Zone policy key is {}", commonTimeZoneId);
		// A null or unknown ID makes TimeZone.getTimeZone return GMT, so a missing policy silently
		// gives a GMT common zone.
		_commonTimeZone = TimeZone.getTimeZone(commonTimeZoneId);
		log.trace("Common Time Zone: {}", _commonTimeZone.getDisplayName());
		// Conversions are only enabled when the disable flag is explicitly zero
		_conversionEnabled = Integer.valueOf(0).equals(backdoorDisableFlag);
		// The flag is set even after a failed lookup, so the policy is never retried.
		_policiesLoaded = true;
	}
	
	private static TimeZone _commonTimeZone = null;
	private static boolean _conversionEnabled = false;
	private static boolean _policiesLoaded = false;
	
	/**
	 * This bounds the number of distinct dates cached; the least recently used date is evicted
	 * together with all its zone pairs.
	 */
	private final static int _DATE_CONV_MAP_MAX_SIZE = 5000;
	private static Map<Date, Map<TimeZone, Map<TimeZone, Date>>> _dateTimeZoneConversion =
		new LRUMap<Date, Map<TimeZone, Map<TimeZone, Date>>>(_DATE_CONV_MAP_MAX_SIZE);
	
	private static final Logger log = LogManager.getLogger();
}
