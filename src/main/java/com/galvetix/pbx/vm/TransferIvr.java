/*
 * Transfers the call to the number given at construction, allowing up to CALL_TIMEOUT_SEC seconds,
 * and returns -1.
 */
package com.galvetix.pbx.vm;

public class TransferIvr extends CoreExIvr {
    public static int CALL_TIMEOUT_SEC = 30;

    protected String number;

    public TransferIvr(String number) {
        this.number = number;
    }

    public int execute() {
        transfer(this.number, TransferIvr.CALL_TIMEOUT_SEC, (short) -1);

        return -1;
    }
}
