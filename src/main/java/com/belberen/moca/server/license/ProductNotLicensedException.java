package com.belberen.moca.server.license;

import com.belberen.moca.MocaException;

/**
 * Product not licensed exception.
 */
public class ProductNotLicensedException extends MocaException {

    /** Exception code */
    public static final int CODE = 513;

    /** Unique serialization ID */
    private static final long serialVersionUID = -3564640945272990669L;

    /**
     * Constructor.
     *
     * @param component the component to be executed
     * @param productID identifies the product
     */
    public ProductNotLicensedException(String component, String productID) {
        // The ^component^ and ^product_id^ placeholders are filled from the args added below, so
        // the arg names must match them exactly.
        super(CODE, "Component (^component^) of product (^product_id^) not licensed");
        addArg("component", component);
        addArg("product_id", productID);
    }
}
