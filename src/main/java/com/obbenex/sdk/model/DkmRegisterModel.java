package com.obbenex.sdk.model;

import android.widget.EditText;

import java.util.Random;

/**
 * Suggests a new account: a free-looking name and a password the player may keep or change.
 */
public class DkmRegisterModel {

    /**
     * The sets leave out 0, 1, i, l and o. A name such as "dk23894756" has 10 characters and is
     * not checked against the server here.
     */
    private static final String LETTERS = "abcdefghjkmnpqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final Random RANDOM = new Random();

    /** Fills the fields: a name of "dk" and 8 digits, a password of 8 letters and digits. */
    public static void getRegisterName(EditText userName, EditText password) {
        userName.setText("dk" + pick(DIGITS, 8));
        password.setText(pick(LETTERS + DIGITS, 8));
    }

    /**
     * A length of 0 gives "". An empty chars throws, as Random.nextInt(0) does.
     */
    private static String pick(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
