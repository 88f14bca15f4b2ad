/*
 * Defines the base of repository commands: a name, a component level, an ordered list of
 * ArgumentInfo, and settings. The settings are transaction type (REQUIRED by default), filterable,
 * pageable and sortable flags (false by default), and the defining file. execute hands straight to
 * the subclass's executeWithContext. Subclasses can call getArgTypes and getArgs, which both walk
 * the arguments in the order they were added, so index i of each result belongs to the i-th
 * argument.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.server.TypeMismatchException;
import com.belberen.moca.server.exec.ExecutableComponent;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.repository.docs.CommandDocumentation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A command definition of the repository: its name, the component level that defines it, its
 * arguments and documentation, and how it runs (see the subclasses).
 */
public abstract class Command implements ExecutableComponent, Serializable {

    private static final long serialVersionUID = -4425131939521212245L;

    protected Command(String name, ComponentLevel level) {
        _name = name;
        _level = level;
    }

    public String getName() {
        return _name;
    }

    public ComponentLevel getLevel() {
        return _level;
    }

    public List<ArgumentInfo> getArguments() {
        // Returns the live list; the order in which addArgument appends defines each argument's
        // position in getArgTypes and getArgs.
        return _arguments;
    }

    public void addArgument(ArgumentInfo arg) {
        _arguments.add(arg);
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public CommandDocumentation getDocumentation() {
        return _documentation;
    }

    public void setDocumentation(CommandDocumentation documentation) {
        _documentation = documentation;
    }

    public TransactionType getTransactionType() {
        return _transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        _transactionType = transactionType;
    }

    public boolean isFilterable() {
        return _filterable;
    }

    public void setFilterable(boolean filterable) {
        _filterable = filterable;
    }

    public boolean isPageable() {
        return _pageable;
    }

    public void setPageable(boolean pageable) {
        _pageable = pageable;
    }

    public boolean isSortable() {
        return _sortable;
    }

    public void setSortable(boolean sortable) {
        _sortable = sortable;
    }

    public File getFile() {
        return _file;
    }

    public void setFile(File file) {
        _file = file;
    }

    /**
     * @return the path of the file that defines the command, or null
     */
    public String getFileName() {
        // The path is returned as the File holds it, without being resolved.
        return _file == null ? null : _file.getPath();
    }

    public abstract CommandType getType();

    /**
     * Runs the command's implementation. Triggers and transactions are the caller's business
     * (see {@link ServerContext#executeDefinedCommand}).
     */
    @Override
    public MocaResults execute(ServerContext ctx) throws MocaException {
        // Nothing wraps the subclass call here.
        return executeWithContext(ctx);
    }

    protected abstract MocaResults executeWithContext(ServerContext ctx) throws MocaException;

    /**
     * @return the MOCA types of the arguments, in definition order
     */
    protected MocaType[] getArgTypes() {
        MocaType[] types = new MocaType[_arguments.size()];
        for (int i = 0; i < types.length; i++) {
            ArgType type = _arguments.get(i).getDatatype();
            // A null data type counts as STRING, the same default convert applies.
            types[i] = type == null ? MocaType.STRING : type.getMocaType();
        }
        return types;
    }

    /**
     * Collects the argument values from the context, in definition order: the value passed
     * under the argument's name, else under its alias, else its default value; each converted
     * to the Java type of its data type.
     * @throws RequiredArgumentException if a required argument has no value
     */
    protected Object[] getArgs(ServerContext ctx) throws MocaException {
        Object[] values = new Object[_arguments.size()];
        for (int i = 0; i < values.length; i++) {
            ArgumentInfo arg = _arguments.get(i);
            // Lookup order is name, then alias, then default. A default is wrapped as a STRING
            // value and converted like a passed value, so a default of "5" on an INTEGER argument
            // becomes the int 5.
            MocaValue value = ctx.getVariable(arg.getName(), true);
            if (value == null && arg.getAlias() != null) {
                value = ctx.getVariable(arg.getAlias(), true);
            }
            if (value == null && arg.getDefaultValue() != null) {
                value = new MocaValue(MocaType.STRING, arg.getDefaultValue());
            }
            values[i] = convert(value, arg.getDatatype());
            // The required check runs after conversion. Since convert maps an empty string to
            // null, passing '' for a required argument throws RequiredArgumentException just as
            // omitting it does.
            if (values[i] == null && arg.isRequired()) {
                throw new RequiredArgumentException(_name, arg.getName());
            }
        }
        return values;
    }

    private static Object convert(MocaValue value, ArgType type) throws MocaException {
        Object raw = value == null ? null : value.getValue();
        // Missing values and empty strings both become null, whatever the data type.
        if (raw == null || (raw instanceof String && ((String) raw).isEmpty())) {
            return null;
        }
        try {
            // Only STRING, INTEGER, FLOAT and FLAG are converted. BINARY, POINTER, RESULTS, OBJECT
            // and UNKNOWN pass the raw value through unchanged.
            switch (type == null ? ArgType.STRING : type) {
            case STRING:
                return value.asString();
            case INTEGER:
                return value.asInt();
            case FLOAT:
                return value.asDouble();
            case FLAG:
                return value.asBoolean();
            default:
                return raw;
            }
        }
        catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from the conversion, which includes
            // NumberFormatException, is rethrown as a TypeMismatchException naming the declared
            // type.
            throw new TypeMismatchException(String.valueOf(type));
        }
    }

    @Override
    public String toString() {
        return _name + " (" + _level + ")";
    }

    private final String _name;
    private final ComponentLevel _level;
    private final List<ArgumentInfo> _arguments = new ArrayList<ArgumentInfo>();
    private String _description;
    private CommandDocumentation _documentation;
    /**
     * New commands default to REQUIRED; the three flags below start false.
     */
    private TransactionType _transactionType = TransactionType.REQUIRED;
    private boolean _filterable;
    private boolean _pageable;
    private boolean _sortable;
    private File _file;
}
