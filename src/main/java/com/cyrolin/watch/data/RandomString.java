/*
 * Builds 32-character strings from 62 letters and digits, using one shared SecureRandom.
 */
package com.cyrolin.watch.data;

import java.security.SecureRandom;

/**
 * Cadenas aleatorias, usadas como developer payload de las compras
 */
public class RandomString {
    private static final String SIMBOLOS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String nextString() {
        StringBuilder sb = new StringBuilder();
        // Each character is drawn independently, which gives about 190 bits of randomness per
        // string.
        for (int i = 0; i < 32; i++)
            sb.append(SIMBOLOS.charAt(random.nextInt(SIMBOLOS.length())));
        return sb.toString();
    }
}
