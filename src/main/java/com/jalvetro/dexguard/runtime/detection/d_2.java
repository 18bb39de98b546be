package com.jalvetro.dexguard.runtime.detection;

/**
 * Common base of the detectors; HookDetector extends it and uses none of its members.
 */
class d_2 {
}
