package com.belberen.moca.cluster;

/**
 * JoiningNodeDuplicateIDException will be thrown whenever another node with
 * the same ID exists in the JGroups cluster. This could happen if two nodes
 * are joining the cluster under the same name.
 */
public class JoiningNodeDuplicateIDException extends RuntimeException {

    /**
     * Unchecked, so it can leave cluster join code without being declared.
     */
    public JoiningNodeDuplicateIDException(String message) {
        super(message);
    }

    private static final long serialVersionUID = -3359319863105097122L;

}
