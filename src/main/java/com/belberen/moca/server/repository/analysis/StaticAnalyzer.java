package com.belberen.moca.server.repository.analysis;

import com.belberen.moca.server.exec.CommandDescriptor;
import com.belberen.moca.server.exec.CommandNotFoundException;
import com.belberen.moca.server.exec.CommandSequence;
import com.belberen.moca.server.exec.MocaCommandUnit;
import com.belberen.moca.server.parse.MocaParseException;
import com.belberen.moca.server.parse.MocaParser;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.LocalSyntaxCommand;
import com.belberen.moca.server.repository.Trigger;

/**
 * The {@code StaticAnalyzer} class holds the methods for creating the static
 * analysis context classes for various moca command definition objects:
 * <ul>
 *     <li>generic command within a {@link Command} subclass</li>
 *     <li>local syntax command within a subclass of {@link LocalSyntaxCommand}</li>
 *     <li>trigger fire as a subclass of {@link Trigger}</li>
 *     <li>raw commands within any code</li>
 * </ul>
 * These types of analysis are laser-focused only on the description of the object
 * and do not take into account the contents of state other than for the
 * repository analysis contexts. Additionally, there are next to no security
 * implications of these static analysis contexts and they do not enforce user
 * visibility constraints or security constraints in any place.
 * <p>
 * The {@code StaticAnalyzer} also holds a reference to the
 * {@link CommandRepository} object that created it. This allows the code access
 * to any command or trigger definition that might be necessary to make a static
 * assertion about the state of the command. For example a command whose syntax
 * is fully valid but should include some other syntax detail that is not
 * present and must exist prior to the definition of the command.
 */
public final class StaticAnalyzer {

    /**
     * A reference to the originating repository that allowed for the
     * construction of this {@code StaticAnalyzer}
     */
    private final CommandRepository _repo;

    /**
     * Public constructor creates a new object from a Repository source
     *
     * @param repo A command repository to connect
     */
    public StaticAnalyzer(CommandRepository repo) {
        this._repo = repo;
    }

    /**
     * Performs an analysis on a raw set of syntax. This will be different than
     * a {@link LocalSyntaxCommand} in that it will not carry the characteristics
     * expected from a command defn. Additionally, it will not have any
     * reference to the name or other descriptive aspects of the command
     *
     * @param localSyntax Local syntax for moca
     * @return An instance of {@link LocalSyntaxStaticAnalysisContext} holding
     * all the information related to the parsing
     * @throws InvalidCommandSyntaxException if the system cannot get the expected
     *                                       static analysis
     */
    public LocalSyntaxStaticAnalysisContext analyzeLocalSyntax(String localSyntax)
            throws InvalidCommandSyntaxException {
        // Null input is rejected explicitly, because trim below would otherwise throw
        // NullPointerException.
        if (localSyntax == null) {
            throw new InvalidCommandSyntaxException("Cannot analyze null " +
                                                            "syntax.");
        }
        //Need to trim the command.
        localSyntax = localSyntax.trim();
        try {
            // Turn the string into a Moca context
            MocaParser p = new MocaParser(localSyntax);

            // Parse the context
            CommandSequence parsed = p.parse();
            LocalSyntaxStaticAnalysisContext.Builder ctx = LocalSyntaxStaticAnalysisContext.builder()
                                                          .setRawCmd(localSyntax)
                                                          .setParsedCommand(parsed)
                                                          .setAnalyzer(this)
                                                          .setCommandRepo(_repo);
            // References and warnings are only read after parse has run, so the parser has already
            // filled them.
            ctx.setCommandReferences(p.getCommandReferences());
            ctx.setWarnings(p.getWarnings());
            return ctx.build();
        } catch (MocaParseException e) {
            // The message quotes the syntax itself, because there is no file name for raw text.
            throw new InvalidCommandSyntaxException("Unable to parse " +
                                                            "command [" +
                                                            localSyntax + "]", e);
        }
    }

    /**
     * Analyzes a moca local syntax command.
     *
     * @param cmd The local syntax Moca command definition object
     * @return a static analysis of the syntax as well as the associated command
     * definition
     * @throws InvalidCommandSyntaxException if the command does not pass  the
     * expected syntax checks
     */
    public LocalSyntaxStaticAnalysisContext analyzeLocalSyntaxCommand(LocalSyntaxCommand cmd)
            throws InvalidCommandSyntaxException {

        // Unlike analyzeLocalSyntax, the syntax is neither null-checked nor trimmed, and the
        // command's triggers are attached to the context.
        String syntax = cmd.getSyntax();
        try {
            // Turn the string into a Moca context
            MocaParser p = new MocaParser(syntax);

            // Parse the context
            CommandSequence parsed = p.parse();

            LocalSyntaxStaticAnalysisContext.Builder ctx = LocalSyntaxStaticAnalysisContext.builder()
                                                          .setRawCmd(syntax)
                                                          .setParsedCommand(parsed)
                                                          .setCommandDef(cmd)
                                                          .setAnalyzer(this)
                                                          .setCommandRepo(_repo)
                                                          .setTriggers(_repo.getTriggerByCommandName(cmd.getName()));
            ctx.setCommandReferences(p.getCommandReferences());
            ctx.setWarnings(p.getWarnings());
            return ctx.build();
        } catch (MocaParseException e) {
            // The error names the definition file rather than the syntax text.
            throw new InvalidCommandSyntaxException("Unable to parse " +
                                                            "command [" +
                                                            cmd.getFileName() +
                                                            "]", e);
        }
    }

    /**
     * Performs an analysis on a moca function command Object type. The functional
     * command may be in the mldefn for a module, or could be a system command
     *
     * @param cmd A populated command definition object
     * @return A constant immutable command context describing the command
     * definition
     */

    public GenericCommandStaticAnalysisContext analyzeDefinedCommand(Command cmd) {
        // No command repository is set here, so getCommandRepository on the returned context is
        // null. The repository is still used to look up the triggers.
        GenericCommandStaticAnalysisContext.Builder builder =
                GenericCommandStaticAnalysisContext.builder()
                                                   .setCommandDef(cmd)
                                                   .setAnalyzer(this);
        //NOTE, the converse of this is NOT true. a trigger definition
        //cannot access an associated command
        return builder.setTriggers(_repo.getTriggerByCommandName(cmd.getName()))
                      .build();
    }

    /**
     * Performs an analysis on a trigger definition and its associated command
     * definition
     *
     * @param trigger a populated trigger definition object
     * @return a populated trigger context for the trigger definition
     * @throws InvalidCommandSyntaxException if the defined local syntax of the
     * trigger does not pass expected analysis checks.
     */
    public TriggerStaticAnalysisContext analyzeTrigger(Trigger trigger)
            throws InvalidCommandSyntaxException {
        try {
            String syntax = trigger.getSyntax();
            TriggerStaticAnalysisContext.Builder builder = TriggerStaticAnalysisContext.builder();
            // A trigger with no syntax gets no local syntax context, and getLsContext then returns
            // null.
            if (syntax != null) {
                builder.setLsContext(this.analyzeLocalSyntax(syntax));
            }
            builder.setTriggerDef(trigger)
                   .setAnalyzer(this)
                   .setCommandRepo(_repo);
            return builder.build();
        } catch (InvalidCommandSyntaxException e) {
            throw new InvalidCommandSyntaxException("Invalid local syntax on " +
                                                            "trigger " +
                                                            "definition.", e);
        }
    }

    /**
     * Resolves a moca command unit from the perspective of another moca command
     * object.
     *
     * @param unit    The value
     * @param current the current command context of the statement
     * @return A local syntax static analysis context if the command points to a
     * local syntax command definition
     * @throws InvalidCommandSyntaxException If the command is invalidated in
     *                                       some way
     */
    public LocalSyntaxStaticAnalysisContext resolveNestedCommand(MocaCommandUnit unit,
                                                                 Command current)
            throws InvalidCommandSyntaxException {
        try {
            // The cast assumes the repository returns a CommandDescriptor; any other type throws
            // ClassCastException, which is not caught here.
            CommandDescriptor component = (CommandDescriptor) _repo.resolveCommand(unit.getVerbNounClause(), unit.isOverride(), current);
            Command command = component.getCommandDef();
            // Only local syntax commands can be analyzed; other kinds return null and do not
            // throw.
            if (!(command instanceof LocalSyntaxCommand)) {
                return null;
            } else {
                return this.analyzeLocalSyntaxCommand((LocalSyntaxCommand) command);
            }
        } catch (CommandNotFoundException e) {
            throw new InvalidCommandSyntaxException(e);
        }
    }

}
