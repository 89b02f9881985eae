/*
 * Immutable, serializable value for one call history row: its row id, the dialed number and the
 * call time, which CallHistoryTable supplies already multiplied into milliseconds.
 */
package app.calldb;

import java.io.Serializable;

public class CallHistoryRecord implements Serializable {
    private long callTime;
    private int id;
    private String tellNumber;

    public CallHistoryRecord(int id, String tellNumber, long callTime) {
        this.id = id;
        this.tellNumber = tellNumber;
        this.callTime = callTime;
    }

    public int getId() {
        return this.id;
    }

    public String getTellNumber() {
        return this.tellNumber;
    }

    public long getCallTime() {
        return this.callTime;
    }
}
