/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, turning cipher bytes into
 * Base64 text and back. encryptAES and decryptAES pass the fixed dataPassword to encrypt and
 * decrypt. Those two methods build the key and IV bytes, encode the text as GBK, and log and
 * swallow any failure, returning their input unchanged.
 */
package cn.mellerex.common.library.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 * 
 */
public class AESUtils
{
    private static Logger logger = Logger.getLogger(AESUtils.class);

    /**
     * 数据密钥
     */
    private static final String dataPassword = "AES_KEY_16_BYTES";

    /**
     * 加密解密算法向量
     */
    private static final String VIPARA = "0102030405060708";

    private final static String encoding = "GBK";

    /**
     * AES加密
     * 
     * @param cleartext
     * @return
     */
    public static String encryptAES(String cleartext)
    {
        return encrypt(dataPassword, cleartext);
    }

    /**
     * AES解密
     * 
     * @param encrypted
     * @return
     */
    public static String decryptAES(String encrypted)
    {
        return decrypt(dataPassword, encrypted);
    }

    /**
     * AES加密
     * 
     * @param dataPassword 密钥
     * @param cleartext 待加密内容
     * @return
     */
    public static String encrypt(String dataPassword, String cleartext)
    {
        logger.debug("加密");

        // AES in CBC mode needs a 16-byte IV; VIPARA is 16 ASCII characters, so getBytes gives 16
        // bytes under any ASCII-compatible default charset.
        IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
        // The key bytes come from the default charset, not GBK; Cipher.init rejects key lengths
        // other than 16, 24 or 32 bytes, and that exception lands in the catch below.
        SecretKeySpec key = new SecretKeySpec(dataPassword.getBytes(), "AES");

        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal((cleartext.getBytes(encoding)));

            // The input variable is reused as the result, so on any exception the caller gets the
            // cleartext back.
            cleartext = Base64.encode(encryptedData);
        }
        catch (Exception e)
        {
            logger.error("加密失败");
            logger.error(e);
        }

        return cleartext;
    }

    /**
     * AES解密
     * 
     * @param dataPassword 解密密钥
     * @param encrypted 待解密内容
     * @return
     */
    public static String decrypt(String dataPassword, String encrypted)
    {

        logger.debug("解密");

        byte[] byteMi = Base64.decode(encrypted);

        IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
        SecretKeySpec key = new SecretKeySpec(dataPassword.getBytes(), "AES");

        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] decryptedData = cipher.doFinal(byteMi);

            // Decoding with GBK mirrors the encoding in encrypt; the round trip restores text only
            // when the same key and IV were used.
            encrypted = new String(decryptedData, encoding);
        }
        catch (Exception e)
        {
            logger.error("解密失败");
            logger.error(e);
        }

        return encrypted;
    }

}
