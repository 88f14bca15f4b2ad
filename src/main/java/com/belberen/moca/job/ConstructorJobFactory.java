/*
 * Quartz calls newJob for each firing. It tries the job class's public constructors in the order
 * getConstructors returns them, filling each parameter through argument(), and calls the first one
 * whose parameters are all filled. Dependencies are matched by type in the order given to the
 * constructor.
 */
package com.belberen.moca.job;

import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadSettableGauge;
import com.belberen.mad.client.MadUtil;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Makes each run's job object with the first public constructor of the job class whose
 * parameters it can fill: each with the factory's object of that type, a
 * {@link MadSettableGauge} with the job's execution status gauge
 * (com.belberen.moca:type=JobExecutionStatus,name=job id).
 */
public class ConstructorJobFactory implements JobFactory {

    public ConstructorJobFactory(Object... dependencies) {
        _dependencies = Arrays.asList(dependencies);
    }

    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        Class<? extends Job> jobClass = bundle.getJobDetail().getJobClass();
        String jobId = bundle.getJobDetail().getKey().getName();
        for (Constructor<?> constructor : jobClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            // The inner loop stops at the first parameter with no object. For a
            // (AsynchronousExecutor, String) constructor with no String dependency, filled stops
            // at 1, 1 differs from 2, and the next constructor is tried. A no-argument constructor
            // passes at once with 0 == 0.
            Object[] args = new Object[types.length];
            int filled = 0;
            for (; filled < types.length; filled++) {
                args[filled] = argument(types[filled], jobId);
                if (args[filled] == null) {
                    break;
                }
            }
            if (filled == types.length) {
                try {
                    return (Job) constructor.newInstance(args);
                }
                catch (ReflectiveOperationException e) {
                    // A failure here, including an exception thrown by the constructor itself,
                    // ends the search rather than trying the remaining constructors.
                    throw new SchedulerException("Unable to make job " + jobClass.getName(), e);
                }
            }
        }
        throw new SchedulerException("No constructor of " + jobClass.getName()
                + " takes the objects of the job factory");
    }

    private Object argument(Class<?> type, String jobId) {
        // A gauge is requested on each call, named with the job id of this firing.
        if (type == MadSettableGauge.class) {
            return MadMetrics.getFactory().newSettableGauge(
                MadUtil.name("com.belberen.moca", "JobExecutionStatus", jobId));
        }
        for (Object dependency : _dependencies) {
            // The first assignable dependency wins, so an Object parameter takes the first one in
            // the list; a null entry never matches because isInstance(null) is false.
            if (type.isInstance(dependency)) {
                return dependency;
            }
        }
        return null;
    }

    private final List<Object> _dependencies;
}
