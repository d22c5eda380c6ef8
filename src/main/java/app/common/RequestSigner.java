/*
 * Builds a request signature: the parameters plus a timestamp in seconds are joined into a string,
 * the API key is appended, and md5Hex turns that into a lowercase hex digest.
 */
package app.common;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {


    public static String createSign(Map<String, String> params, boolean fallback) {
        StringBuffer originBuffer = new StringBuffer();

        // The timestamp goes into the caller's map before the entries are copied, so it is signed
        // and stays in the map afterwards; an unmodifiable map throws here.
        params.put("ts", String.valueOf((MessageIdGenerator.INSTANCE.currentTimeMillis() / 1000)));

        // key=value pairs sorted by key, followed by the API key, then MD5-hashed
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> arg0, Map.Entry<String, String> arg1) {
                return (arg0.getKey()).compareTo(arg1.getKey());
            }
        });
        for (int i = 0, length = infoIds.size(); i < length; i++) {
            // Each pair ends with "&", so {b=2, a=1} with ts=100 yields "a=1&b=2&ts=100&", and the
            // key follows that last "&"; String.compareTo puts uppercase keys before lowercase.
            originBuffer.append(infoIds.get(i).getKey() + "=" + infoIds.get(i).getValue() + "&");
        }
        String originSign = originBuffer.toString() + (fallback ? ApiKeys.getApiKeyFallback() : ApiKeys.getApiKey());

        String result = md5Hex(originSign, "UTF-8");

        return result;

    }


    public static String md5Hex(String origin, String charsetname) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            byte[] p;
            if (charsetname == null) {
                p = md.digest(origin.getBytes());
            } else {
                p = md.digest(origin.getBytes(charsetname));
            }

            StringBuffer hexs = new StringBuffer();
            for (byte b : p) {
                // Masking gives 0 to 255, and values below 16 get a leading 0, so 0x0a becomes
                // "0a" and the digest is 32 characters.
                int i = b & 0xFF;
                if (i < 0x10) {
                    hexs.append(0);
                }
                hexs.append(Integer.toHexString(i));

            }
            resultString = hexs.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an unknown charset or other failure the result is null.
        return resultString;
    }

}
