/*
 * Entry point through which Infinispan picks up MOCA's module commands, returning a new
 * CommandFactory and a new CommandInitializer on every call.
 */
package com.belberen.moca.cache.infinispan.extension;

import org.infinispan.commands.module.ExtendedModuleCommandFactory;
import org.infinispan.commands.module.ModuleCommandExtensions;
import org.infinispan.commands.module.ModuleCommandInitializer;

public class MocaCommandExtensions implements ModuleCommandExtensions {

    @Override
    public ExtendedModuleCommandFactory getModuleCommandFactory() {
        return new CommandFactory();
    }

    @Override
    public ModuleCommandInitializer getModuleCommandInitializer() {
        return new CommandInitializer();
    }

}
