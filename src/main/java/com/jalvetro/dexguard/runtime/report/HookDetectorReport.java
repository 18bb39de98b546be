package com.jalvetro.dexguard.runtime.report;

/**
 * Outcome of a hook check: the return value equals the caller's value when no hook was found;
 * the details, when the check names them, describe the hook.
 */
public class HookDetectorReport {

    private final int returnValue;
    private final String[] details;

    public HookDetectorReport(int expectedValue, int returnValue, String... details) {
        this.returnValue = returnValue;
        this.details = details;
    }

    public int getReturnValue() {
        return returnValue;
    }
}
