/*
 * Pairs two dates that stay null until set; nothing here checks that From precedes To.
 */
package com.lanmedex.sdp.Models;

import java.util.Date;

public class DateTimeInterval {
    public Date From;
    public Date To;
}
