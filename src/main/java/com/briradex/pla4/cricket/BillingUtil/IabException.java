package com.briradex.pla4.cricket.BillingUtil;

/**
 * Thrown to indicate that something has gone wrong during in-app billing.  An IabException has an
 * associated BillingResult that will explain the error.
 */

public class IabException extends Exception {
    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the BillingResult  associated with this exception */
    public BillingResult getResult() { return result; }
}
