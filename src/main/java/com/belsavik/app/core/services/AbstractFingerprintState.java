/*
 * Builds a fingerprint string from 26 letter-keyed slots, and later checks a stored fingerprint
 * against freshly collected values. Slots 2–4 come from the platform services and the rest from
 * the subclass's fillState. getFingerprint writes each non-null slot as its letter plus its value.
 * matchesFingerprint parses a saved string back into slots and builds a bitmask of differing
 * slots. It reports any difference to AppServices.statsRecorder as JSON from formatDiff, then
 * decides the result by testing that bitmask against mask.
 */
package com.belsavik.app.core.services;

import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.util.ByteUtils;

public abstract class AbstractFingerprintState implements Fingerprint {
    /**
     * Bits set here make matchesFingerprint fail for those slots. It is private, starts at zero
     * and is never changed in this class, so no slot difference turns the result false.
     */
    private int mask = 0;

    // Builds a JSON object of current values; differing slots also carry the stored value.
    private static String formatDiff(int diff, String[] current, String[] stored) {
        // Bit i of diff marks slot i as differing. For example, diff 0b101 writes slots A and C as
        // {"c":current,"s":stored}, and other non-null current slots as plain strings.
        StringBuilder json = new StringBuilder();
        json.append('{');
        for (int i = 0; i < current.length; i++) {
            if ((1 << i & diff) != 0) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append('\"');
                // The key is the slot's letter, so slot 2 becomes "C".
                json.append((char) ('A' + i));
                json.append("\":{\"c\":\"");
                json.append(current[i]);
                json.append("\",\"s\":\"");
                json.append(stored[i]);
                json.append("\"}");
            } else if (current[i] != null) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append('\"');
                json.append((char) ('A' + i));
                json.append("\":\"");
                json.append(current[i]);
                json.append('\"');
            }
        }
        // Only the 27-slot array from matchesFingerprint is longer than current; its last slot
        // holds the unrecognised fields and is written under "un".
        if (stored.length > current.length && stored[stored.length - 1] != null) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("\"un\":\"");
            json.append(stored[stored.length - 1]);
            json.append('\"');
        }
        json.append('}');
        return json.toString();
    }

    private String[] collectState() {
        // Twenty-six slots map to the letters A to Z in getFingerprint and matchesFingerprint.
        String[] state = new String[26];
        state[2] = ServiceLocator.systemServices.getPlatformName();
        // Slots 2 and 3 both receive the platform name, and fillState runs afterwards, so a
        // subclass can overwrite them.
        state[3] = ServiceLocator.systemServices.getPlatformName();
        state[4] = ServiceLocator.systemServices.getVersion();
        fillState(state);
        return state;
    }

    /**
     * Subclasses write their values into the 26-slot array; slots left null are omitted from the
     * fingerprint.
     */
    protected abstract void fillState(String[] state);

    @Override
    public final String getFingerprint() {
        String[] state = collectState();
        StringBuilder fingerprint = new StringBuilder();
        // Trace: platform "X" and version "1.0" with nothing else give "CX|DX|E1.0".
        for (int i = 0; i < state.length; i++) {
            if (state[i] != null) {
                if (fingerprint.length() > 0) {
                    fingerprint.append("|");
                }
                fingerprint.append((char) ('A' + i));
                fingerprint.append(state[i]);
            }
        }
        return fingerprint.toString();
    }

    @Override
    public final boolean matchesFingerprint(String category, String fingerprint) {
        String[] stored = null;
        boolean result = false;
        if (fingerprint != null) {
            // Slots 0-25 are keyed by letter; anything unrecognised is collected in slot 26.
            stored = new String[27];
            // Parsing reverses getFingerprint: "E1.0" gives key 4 and value "1.0".
            String[] fields = ByteUtils.split(fingerprint, "|");
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].length() > 0) {
                    int key = fields[i].charAt(0) - 'A';
                    // A lone letter or a field not starting with A to Z goes to slot 26; several
                    // such fields are joined with "|". A repeated letter keeps its last value.
                    if (key < 0 || key >= 26 || fields[i].length() <= 1) {
                        if (stored[26] == null) {
                            stored[26] = fields[i];
                        } else {
                            stored[26] = stored[26] + "|" + fields[i];
                        }
                    } else {
                        stored[key] = fields[i].substring(1);
                    }
                }
            }
        }
        // A null fingerprint counts as a match and is only recorded as "-unreadable".
        if (stored == null) {
            AppServices.statsRecorder.registerActivity(category + "-unreadable", fingerprint);
            return true;
        }
        String[] current = collectState();
        int diff = 0;
        for (int i = 0; i < current.length; i++) {
            if (current[i] != null || stored[i] != null) {
                // A slot differs only when it has a current value that the stored one lacks or
                // does not equal; a stored-only slot is not a difference.
                boolean match = current[i] == null || (stored[i] != null && stored[i].equals(current[i]));
                if (!match) {
                    diff |= 1 << i;
                }
            }
        }
        if (stored[26] != null) {
            // Any unrecognised field sets bit 26, which still fits in an int.
            diff |= 1 << 26;
        }
        if ((this.mask & diff) == 0) {
            result = true;
        }
        // Differences are recorded even when the mask lets the match succeed.
        if (diff != 0) {
            AppServices.statsRecorder.registerActivity(category + "-diff", formatDiff(diff, current, stored));
        }
        return result;
    }
}
