package com.obbenex.sdk;

/**
 * Switches taken from the server's answers.
 */
public class DKMConfigManager {

    /** True when the user must pass the real-name check ("id_check" is "1"). */
    public static boolean idno_check = false;
}
