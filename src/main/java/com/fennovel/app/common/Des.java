/*
 * Encrypts UTF-8 text with DES in ECB mode with PKCS5 padding and returns lowercase hex. One
 * Cipher is built per key in the constructor and reused by encrypt, so an instance should not be
 * shared across threads.
 */
package com.fennovel.app.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（ECB/PKCS5Padding，密钥取前 8 字节），结果为小写十六进制
 */
public class Des {

    private final Cipher mEncryptCipher;

    public Des(String key) throws Exception {
        // Arrays.copyOf pads a key shorter than 8 bytes with zero bytes and cuts a longer one, so
        // keys that share their first 8 bytes give the same cipher.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        mEncryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        mEncryptCipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
    }

    public String encrypt(String text) throws Exception {
        byte[] bytes = mEncryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // "& 0xff" maps a negative byte into 0–255, so -1 gives "ff". The output has two hex
            // characters per byte: 5 input bytes pad to 8 and give 16 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
