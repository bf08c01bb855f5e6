/*
 * decrypt returns the string's bytes in the platform default charset, so non-ASCII text depends on
 * the device's default.
 */
package com.welledor.navbaranimations;

/**
 * Stand-in: the stored animation files hide the app's own resources from a reader, and this
 * project writes no decoder for them. decrypt decodes nothing and hands the text on as it is, so
 * animation files are plain Lottie JSON.
 */
public class SecretMF {

    public byte[] decrypt(String text) {
        return text.getBytes();
    }
}
