package com.belberen.moca.server.profile;

import java.io.Serializable;

/**
 * The chain of commands, outermost first, through which the current command
 * was reached; each step is a {@link CommandPathElement}.
 */
public class CommandPath implements Serializable {

    /**
     * @param parent the path of the calling command, or null at the top
     * @param element the command reached from there
     */
    public CommandPath(CommandPath parent, CommandPathElement element) {
        _parent = parent;
        _element = element;
    }

    @Override
    public String toString() {
        // A grouped element prints as "group/name" and an ungrouped one as its bare name.
        String me = _element.getGroup() == null ? _element.getName()
                : _element.getGroup() + "/" + _element.getName();
        // Recursing through the parents puts the outermost command first, e.g. "a > g/b > c".
        return _parent == null ? me : _parent + " > " + me;
    }

    private final CommandPath _parent;
    private final CommandPathElement _element;
    private static final long serialVersionUID = -3087261734003621844L;
}
