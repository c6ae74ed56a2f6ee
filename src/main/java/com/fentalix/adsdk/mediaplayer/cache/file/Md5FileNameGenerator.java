/*
 * Turns a url into a cache file name of fixed length: its UTF-8 bytes are hashed with MD5, and
 * each of the 16 digest bytes becomes two hex digits, so the same url always gets the same name.
 */
package com.fentalix.adsdk.mediaplayer.cache.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache entry by the MD5 of its url, as 32 lowercase hex digits.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a Byte as unsigned and zero-padded, so -85 becomes "ab" and 5
                // becomes "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
