package com.belberen.moca.probes.inputfilters;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.autoprobe.probes.Probe;
import com.belberen.mad.client.Configurations;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.TimerConfiguration;

import java.util.concurrent.TimeUnit;

@ProbeGroup("com.belberen.moca")
@ProbeType("Input-Filters")
public class InputFilterProbe extends Probe {
    public static final String TYPE_INPUT_FILTER = "Input-Filters";
    public static final String FILTER_EXECUTION_TIME = "execution-time";
    
    private final MadTimer executionTimer;
    private MadTimerContext timerContext;
    
    /**
     * Creates a InputFilterProbe instance. Also create MadTimer instance with
     * MadFactory. The timers will be binded to Input-Filters probe type.
     * 
     * @param filterId Name of the filter whose probes is to be created.
     */
    public InputFilterProbe(String filterId) {
        MadFactory mFact = getFactory();
        
        // The timer name combines the filter id with FILTER_EXECUTION_TIME, giving each filter its
        // own timer.
        this.executionTimer = mFact
            .newProbe(defaultTimerConfig.create(getMadName(filterId, FILTER_EXECUTION_TIME)));  
    }
    
    /**
     * Starts the MadTimer
     */
    public void startTimer() {
        // Each call replaces the stored context, so starting twice before stopping loses the first
        // timing.
        this.timerContext = this.executionTimer.time();
    }
    
    /**
     * Stops the MadTimer
     */
    public void stopTimer() {
        // Requires a prior startTimer call on this instance; otherwise timerContext is null. The
        // context is one shared field, so overlapping start/stop pairs from different threads
        // would stop the wrong timing.
        this.timerContext.stop();
    }
    
    /**
     * This is the configuration for the MadTimer.
     */
    private static final TimerConfiguration.Builder defaultTimerConfig = Configurations.forTimer()
            .duration(TimeUnit.MILLISECONDS).rate(TimeUnit.HOURS).reporting(30, TimeUnit.MINUTES);
}
