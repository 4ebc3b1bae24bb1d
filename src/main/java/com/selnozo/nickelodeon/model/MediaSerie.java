/*
 * A fixed set of media series constants, with UNKNOWN first.
 */
package com.selnozo.nickelodeon.model;

public enum MediaSerie {
    UNKNOWN,
    BILL,
    BUBULLE,
    CLAUDE,
    DORA,
    DIEGO,
    BLEUE,
    MELO,
    NIHAO,
    POCO,
    UMI,
    WONDER;
}
