/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding, using the class's fixed key
 * and initial vector, and carries the ciphertext as Base64 text. encryptText and decryptText are
 * the string entry points, and they go through encrypt and decrypt, which rebuild the key from a
 * string on every call. The byte methods never let a failure propagate: encrypt logs it and
 * returns an empty string, and decrypt logs it and returns null. decryptText turns any failure
 * into an empty string.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import com.dalsaria.dangbeipaysdknew.http.PayLogUtils;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {

    /**
     * 密码
     */
    private static final String DES_KEY_VALUE = "";

    /**
     * 指定初始向量
     */
    private static final String INITIVECTOR = "";

    /**
     * 对文本加密
     *
     * @param value 文本
     * @return 加密信息
     */
    public static String encryptText(final String value) {
        // getBytes uses the platform default charset, and decryptText rebuilds the string with the
        // same default, so both sides must run with matching charsets; a null value throws here,
        // outside any catch.
        return DesCrypto.encrypt(DES_KEY_VALUE, value.getBytes());
    }

    /**
     * 对字节流进行加密
     *
     * @param secretKey 秘钥
     * @param showByte  待加密的数据
     * @return Base64 编码的密文, 失败时返回空串
     */
    public static String encrypt(final String secretKey, final byte[] showByte) {
        String code = "";
        try {
            // The key comes from the string's default-charset bytes, and DESKeySpec uses only the
            // first 8 of them.
            final DESKeySpec dks = new DESKeySpec(secretKey.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey key = keyFactory.generateSecret(dks);

            // 初始向量
            final AlgorithmParameterSpec paramSpec = new IvParameterSpec(INITIVECTOR.getBytes());

            // 选择CBC模式
            // 使用SecretKey对象初始化密码并转换到Base64编码
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // Because of PKCS5 padding the ciphertext is a multiple of 8 bytes: for example, 5
            // input bytes become one 8-byte block and 12 become 16.
            code = Base64Utils.encode(cipher.doFinal(showByte));

        } catch (final Exception e) {
            e.printStackTrace();
            PayLogUtils.d("encode Exception : " + e.toString());
        }
        return code;
    }

    /**
     * 对字节流进行解密
     *
     * @param secretKey 秘钥
     * @param showByte  待解密的数据
     * @return 解密数据, 失败时返回 null
     */
    public static byte[] decrypt(final String secretKey, final byte[] showByte) {
        byte[] resultArray = null;
        try {
            final DESKeySpec dks = new DESKeySpec(secretKey.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey securekey = keyFactory.generateSecret(dks);

            final AlgorithmParameterSpec paramSpec = new IvParameterSpec(INITIVECTOR.getBytes());
            // 使用SecretKey对象初始化密码对象
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, securekey, paramSpec);
            // A wrong key, vector or padding makes doFinal throw, and the result then stays null.
            resultArray = cipher.doFinal(showByte);

        } catch (final Exception e) {
            e.printStackTrace();
            PayLogUtils.d("decode Exception : " + e.toString());
        }

        return resultArray;
    }

    /**
     * 对 Base64 编码的密文解密,转换成字符串
     */
    public static String decryptText(final String encodeText) {
        String result = "";
        try {
            // Whatever os.name holds, the text is Base64-decoded and then decrypted with the class
            // key. A null from decrypt makes new String throw, and the empty catch then returns
            // the empty string.
            if (System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
                result = new String(DesCrypto.decrypt(DES_KEY_VALUE, Base64Utils.decode(encodeText)));

            } else {
                result = new String(DesCrypto.decrypt(DES_KEY_VALUE, Base64Utils.decode(encodeText)));
            }

        } catch (final Exception e) {
        }
        return result;
    }
}
