/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using one fixed IV and a
 * key built from the first 8 bytes of the key string. Ciphertext is carried as the text produced
 * by Base64.encode. decryptDES reverses encryptDES only when both are given the same key string.
 * Empty input returns "" without touching the cipher.
 */
package org.apache.cordova.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {


    /**
     * Both directions share this IV. Decryption only recovers the plaintext because encryption
     * used the same bytes.
     */
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 }; 

 

    /** DES 密钥取密钥串的前 8 个字节 (DESKeySpec). */
    private static SecretKey desKey(String key) throws Exception {
        // DESKeySpec needs at least 8 key bytes, otherwise it throws InvalidKeyException.
        // getBytes() uses the platform default charset.
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));
    }

    public static String encryptDES(String encryptString, String encryptKey) throws Exception { 
           
            if(encryptString.equals(""))
            	return "";
       
        IvParameterSpec zeroIv = new IvParameterSpec(iv); 
        SecretKey key = desKey(encryptKey); 
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv); 
        // PKCS5 padding rounds the output up to the next multiple of 8 bytes, so a 10-byte input
        // gives 16 bytes of ciphertext.
        byte[] encryptedData = cipher 
                        .doFinal(encryptString.getBytes()); 
        
        return Base64.encode(encryptedData); 

    } 

 

    public static String decryptDES(String decryptString, String decryptKey) throws Exception { 
            if(decryptString.equals(""))
            	return "";
        // A wrong key or altered ciphertext normally makes doFinal below throw a padding exception
        // rather than return garbage.
        byte[] byteMi = Base64.decode(decryptString); 
        IvParameterSpec zeroIv = new IvParameterSpec(iv); 
        SecretKey key = desKey(decryptKey); 
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv); 
        byte decryptedData[] = cipher.doFinal(byteMi);      
        // Decodes with the platform default charset, matching the getBytes() used when encrypting.
        return new String(decryptedData); 
    } 

    

/**
 * Round-trip check: it prints the plaintext and the decrypted result so they can be compared by
 * eye.
 */
public static void main(String[] args) throws Exception { 

 String b="{\"name\":\"限时抢购优惠券\",\"ylUrl\":null,\"subjectPicUrl\":\"http://203.0.113.92/pic/E166C7AB-96F3-42C5-B3FE-15F467D5E065.jpg\",\"detailDesc\":\"<p>\r\n\t示例品牌2015春夏款95折优惠券（示例商场2f）</p>\",\"campNewId\":\"2959\",\"beginTime\":\"2015-03-15\",\"shortDesc\":\"示例品牌2015春夏款95折优惠券（示例商场2f）\",\"conDesc\":\"示例品牌2015春夏款95折优惠券（示例商场2f）\",\"pcDetailUrlList\":[],\"couponList\":[{\"couponTemplateId\":\"736\",\"couponName\":\"示例集团0315示例品牌优惠券（app）\",\"couponDesc\":\"示例品牌2015春夏款95折优惠券\",\"offsetAmount\":\"10\",\"couponType\":\"抵用券\",\"couponPicUrl\":\"http://203.0.113.92/pic/736_logo.jpg\",\"couponStatus\":\"已使用\",\"effectDays\":0,\"enableTimeFrom\":\"2015-03-11 00:00:00.0\",\"enableTimeTo\":\"2015-03-29 00:00:00.0\",\"couponListUrl\":\"null\",\"couponDetailUrl\":\"null\",\"waitDays\":0,\"issueNum\":\"0\",\"validType\":\"0\",\"produceNum\":\"100\",\"couponStatusId\":\"3\"}],\"detailUrlList\":[],\"endTime\":\"2015-03-29\"}"; 

 String miStr=encryptDES(b,"CHANGEME");//使用默认密钥进行数据加密 

 System.out.println("明文："+b); 

 System.out.println("解密后："+decryptDES(miStr,"CHANGEME")); 


 } 

 

 }
