package com.belberen.moca.mad;

import com.belberen.mad.client.Attribute;
import com.belberen.mad.client.AttributeType;
import com.belberen.mad.client.Probe;
import com.belberen.moca.util.DaemonThreadFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 *  Calculates internally the top <i>n</i> time measurements, and outputs them as
 *  Java MAD Attributes when the {@link #getAttributes()} method is called
 */
public class CoreRankedProbe implements Probe {

    public static final String DURATION_UNIT_ATTRIBUTE = "DurationUnit";

    /**
     *  Creates an instance of CoreRankedProbe
     *  
     * @param size The size of top <i>n</i> to record
     * @param reportInterval The report interval for MAD
     * @param internalUnit The unit for the measurements, and their metadata
     * @param clearSeconds The time, in SECONDS, the instance should reset the time measurements
     * to zero and the respective context. If zero or less, the instance will never
     * clear the values 
     */
    public CoreRankedProbe(int size, int reportInterval, TimeUnit internalUnit,
    		long clearSeconds) {

        _size = size;
        _reportInterval = reportInterval;

        _attrs = new LinkedHashMap<String, Attribute>(size);
        _values = new HashMap<Integer, Long>(size);
        _context = new HashMap<Integer, String>(size);

        _internalUnit = internalUnit;
        
		// Attributes read the live maps on each getValue call, so reports reflect updates and
		// clears without rebuilding attributes.
		Function<Integer, Object> valueFunction = _values::get;
		Function<Integer, Object> contextFunction = _context::get;

        for (int i = 1; i <= _size; i++) {
            // Attribute order i ties each "n" name and its "-context" twin to rank i, which is the
            // key FunctionMappedAttribute looks up.
            String name = "n" + i; //$NON-NLS-1$
            String context = name + "-context"; //$NON-NLS-1$

            _attrs.put(name, new FunctionMappedAttribute(valueFunction, name, AttributeType.NUMERIC, i));
            _attrs.put(context, new FunctionMappedAttribute(contextFunction, context, AttributeType.TEXT, i));

            // Context is not seeded, so its attributes report null until a rank is filled or the
            // maps are cleared.
            _values.put(i, 0L);
        }

        _attrs.put(DURATION_UNIT_ATTRIBUTE, new Attribute(DURATION_UNIT_ATTRIBUTE,
                AttributeType.TEXT) {

            @Override
            public Object getValue() {
                return internalUnit;
            }
        });
        
        // The first clear runs after one full interval, then repeats every clearSeconds.
        if (clearSeconds > 0) {
			Runnable clearTimingsRunnable = this::clear;
            _scheduler.scheduleAtFixedRate(clearTimingsRunnable, clearSeconds,
					clearSeconds, TimeUnit.SECONDS);
        }
	}

	/**
	 * Updates the internal state by evaluating the given time, and
	 * comparing it against the current values.
	 * 
	 * @param time
	 *            the new measurement; null is treated as zero
	 * @param unit
	 *            the unit of the given time. The method will
	 *            convert the time to the recorded unit.
	 * @param context
	 *            the context recorded alongside the measurement
	 */
    public synchronized void update(Long time, TimeUnit unit, String context) {
    	
        if (time == null) {
            time = 0L;
        }
	    
	    // Converting to a coarser unit truncates, so a small time can become zero.
	    time = _internalUnit.convert(time, unit);

        // Rank _size holds the smallest recorded value, so anything below it cannot enter the list
        // and the scan is skipped.
        Long lowestNumber = _values.getOrDefault(_size, 0L);
        if (time >= lowestNumber) {
            for (Integer i = 1; i <= _size; i++) {
                Long currentValue = _values.getOrDefault(i, 0L);

                // Ranks run from largest at 1 to smallest at _size; the first rank whose value is
                // not larger than time is where it goes, so equal values place the newest above
                // older ones.
                if (time >= currentValue) {                	
                    Long insertValue = time;
                    String insertContext = context;

                    // Shift the remaining entries down one rank
                    for (Integer j = i; j <= _size; j++) {
                        Long saveValue = _values.getOrDefault(j, 0L);
                        String saveContext = _context.get(j);

                        // Each rank takes the value carried down from the rank above; whatever was
                        // at _size is dropped. With [9, 5, 2] and time 6 the result is [9, 6, 5].
                        _values.put(j, insertValue);
                        _context.put(j, insertContext);
                        
                        insertValue = saveValue;
                        insertContext = saveContext;
                    }

                    break;
                }
            }
        }
    }

    /**
     * Unsynchronized pre-check matching the test in update; reads the same lowest rank, in the
     * recorded unit after conversion.
     */
    public boolean willUpdate(Long time, TimeUnit unit) {
        if (time == null) {
            time = 0L;
        }
        Long lowestNumber = _values.getOrDefault(_size, 0L);

        return _internalUnit.convert(time, unit) >= lowestNumber;
    }

    /**
     * Only stops the scheduled clearing; recorded values remain readable.
     */
    protected void stop() {
        _scheduler.shutdown();
    }

    protected synchronized void clear() {
        // Clearing keeps every rank key, so the lookups in update still find all _size entries.
        _values.replaceAll( (integer, aLong) -> 0L);
        _context.replaceAll( (integer, s) -> ""); //$NON-NLS-1$
    }

    @Override
    public Set<String> getAttributeNames() {
        return _attrs.keySet();
    }

    @Override
    public Collection<Attribute> getAttributes() {
        return _attrs.values();
    }

    @Override
    public Attribute getAttribute(String name) {
        return _attrs.get(name);
    }

    @Override
    public int getReportInterval() {
        return _reportInterval;
    }

    /**
     * Daemon thread, so a probe that is never stopped does not keep the JVM alive.
     */
    private final ScheduledExecutorService _scheduler = Executors
            .newSingleThreadScheduledExecutor(new DaemonThreadFactory(
                    "RankedProbe", false)); //$NON-NLS-1$

    private final Map<String, Attribute> _attrs;
    private final Map<Integer, Long> _values;
    private final Map<Integer, String> _context;
    private final int _reportInterval;
    private final int _size;
    private final TimeUnit _internalUnit;
}
