/*
 * Computes the MD5 of a stored string and renders it as lowercase hex.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * 简单md5加密类
 */
public class Md5Encoder {
    public String text;
    public MessageDigest digest;

    public Md5Encoder(String str) {
        text = str;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    // 返回字符串加密后的32位16进制数字串
    public String hexDigest() {
        // Each char is cast to one byte, keeping only its low 8 bits; for example, 'a' (97)
        // becomes byte 97.
        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff maps signed bytes to 0..255, so -1 becomes 255 and prints "ff".
            // Values below 16 get a leading zero, so 10 prints "0a", which keeps two digits per
            // byte.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
