/*
 * Holds constant integer identifiers for four drawable resources, one for each size variant, so
 * code can refer to them by name.
 */
package com.google.android.gms.plus;

public final class R$drawable
{

    public static final int ic_plusone_medium_off_client = 0x7f040036;
    public static final int ic_plusone_small_off_client = 0x7f040037;
    public static final int ic_plusone_standard_off_client = 0x7f040038;
    public static final int ic_plusone_tall_off_client = 0x7f040039;

    /**
     * The private constructor prevents instances, so the class only serves as a holder for these
     * static constants.
     */
    private R$drawable()
    {
    }
}
