// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * The printer's state, read from its reply to the ZPL host status query ~HS.
 */
public class PrinterStatus {

    public final boolean isReadyToPrint;
    public final boolean isPaused;
    public final boolean isHeadOpen;
    public final boolean isPaperOut;

    /**
     * Parses the ~HS reply: three lines, each STX fields ETX CR LF. Line 1 is
     * "aaa,b,c,..." with b the paper-out flag and c the pause flag; line 2 is "mmm,n,o,..." with o
     * the head-up flag. A flag is set when its field is "1". Ready means none of the three is set.
     */
    PrinterStatus(String reply) throws ConnectionException {
        String[] lines = reply.split("\u0003");
        String[] line1 = fields(lines[0]);
        String[] line2 = fields(lines[1]);
        if (line1.length < 3 || line2.length < 3) {
            throw new ConnectionException("Malformed printer status reply: " + reply.trim());
        }
        isPaperOut = "1".equals(line1[1].trim());
        isPaused = "1".equals(line1[2].trim());
        isHeadOpen = "1".equals(line2[2].trim());
        isReadyToPrint = !isPaperOut && !isPaused && !isHeadOpen;
    }

    /** The comma-separated fields after the line's STX. */
    private static String[] fields(String line) {
        return line.substring(line.lastIndexOf('\u0002') + 1).split(",");
    }
}
