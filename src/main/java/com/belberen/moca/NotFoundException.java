package com.belberen.moca;

/**
 * No rows were found (the Oracle "no data found" code, -1403, which scripts catch with
 * catch(-1403)).
 */
public class NotFoundException extends MocaException {
    private static final long serialVersionUID = 3906379117302437683L;
    public static final int CODE = -1403;

    public NotFoundException() {
        super(CODE, "No Data Found");
    }

    /**
     * Carries the (empty) results, so their columns are still known to the caller.
     */
    public NotFoundException(MocaResults results) {
        // Delegates first, so the code and message are set before the results are attached.
        this();
        setResults(results);
    }
}
