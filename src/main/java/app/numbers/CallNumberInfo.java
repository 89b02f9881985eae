/*
 * Carries one number's raw text, the part left after stripping, and a flag for each part that was
 * stripped. The constructor starts the national number as the raw number, so an info that was
 * never parsed shows the whole number. Parsing overwrites the public fields directly.
 */
package app.numbers;

/**
 * A call history number split for display, filled in by CallManager.parseNumberInfo.
 *
 * A leading 184 (caller ID withheld) or 186 (caller ID sent) is taken off and flagged, at most
 * one of the two, 184 first; then the service prefix is taken off and flagged. What is left is
 * the national number. The history rows show the display text with a mark for each flag set.
 */
public class CallNumberInfo {
    /** The number as given to the constructor. */
    public String rawNumber;
    /** The number without 184/186 and the prefix; the raw number until parsed. */
    public String nationalNumber;
    public boolean has184Prefix;
    public boolean has186Prefix;
    /** The service prefix came first, or right after 184/186. */
    public boolean hasPrefix;

    public CallNumberInfo(String rawNumber) {
        this.rawNumber = rawNumber;
        this.nationalNumber = rawNumber;
    }

    /**
     * The text a history row shows: the national number, since the flags are shown as marks.
     */
    public String getDisplayText() {
        return nationalNumber;
    }
}
