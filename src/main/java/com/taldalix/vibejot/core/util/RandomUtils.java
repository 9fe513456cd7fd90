/*
 * Random string helpers and a query-string builder. generateCode and randomString draw distinct
 * characters from a 36-character alphanumeric pool, retrying on repeats. randomLowerString allows
 * repeats and supplies the characters for insertRandomChars. insertTwoCodes and insertThreeCodes
 * splice decimal integers into a string at fixed offsets, and buildSortedQuery joins map entries
 * in key order. randomString and nextRandomInt share the static Random.
 */
package com.taldalix.vibejot.core.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import diagnostics.DiagnosticUtils;
import strings.StringHelper;

public class RandomUtils {
    private static Random random = new Random();
    /**
     * 生成六位不重复的随机码
     *
     * @return code
     */
    public static String generateCode() {
        String code = "";
        //字符池
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        //生成随机六个验证码且无重复
        for (int i = 0; i < 6; i++) {
            // Math.random() is below 1, so the index runs from 0 to 35. A repeated character
            // undoes the step with i-- and draws again, so the loop runs until six distinct
            // characters are collected.
            char aChar = chars[(int) (Math.random() * 36)];
            if (!code.contains(String.valueOf(aChar))) {
                code += aChar;
            } else {
                i--;
            }
        }
        return code;
    }

    private static String randomLowerString(int length) {
        Random rnd = new Random();
        String base = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(rnd.nextInt(base.length())));
        }
        return sb.toString();
    }

    public static String randomString(int minLength, int lengthRange) {
        // nextInt needs lengthRange above 0. length then falls between minLength and minLength +
        // lengthRange - 1, so minLength 8 with lengthRange 5 gives 8 to 12. Characters must be
        // distinct and the pool holds 36, so a length above 36 would never finish.
        int length = random.nextInt(lengthRange) + minLength;
        String code = "";
        //字符池
        char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
        //生成随机length个验证码且无重复
        for (int i = 0; i < length; i++) {
            char aChar = chars[(int) (Math.random() * 36)];
            if (!code.contains(String.valueOf(aChar))) {
                code += aChar;
            } else {
                i--;
            }
        }
        return code;
    }

    public static String insertRandomChars(int index, String oaid) {
        // Accepts index from 0 up to oaid.length() + 1. Any other index returns null, and a null
        // oaid throws NullPointerException.
        boolean result = increment(oaid.length()) >= index && index >= 0;
        if (result) {
            // Inserts index + 1 random characters, so oaid "abcd" with index 2 gives "ab", then
            // three random characters, then "cd".
            String random = randomLowerString(index+1);
            // Insert the random string at the specified index
            String newOaid = "";
            if (index == 0) {
                newOaid = StringHelper.concat(random , oaid);
            } else if (index >= oaid.length()) {
                newOaid = StringHelper.concat(oaid , random);
            } else {
                newOaid = oaid.substring(0, index) + random + oaid.substring(index);
            }
            return newOaid;
        } else {
            return null;
        }
    }

    public static String insertTwoCodes(String oaid, int code0, int code1) {
        // Null or empty input gives an empty string and inserts nothing.
        if ((oaid == null) || oaid.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(oaid);
        // Codes are inserted as decimal text, and the second offset counts positions in the
        // already changed string. "abcdef" with 7 and 9 becomes "ab7cdef", then "ab7c9def".
        // Math.min makes short input append at the end.
        sb.insert(Math.min(2, sb.length()), code0);
        sb.insert(Math.min(4, sb.length()), code1);
        return sb.toString();
    }

    public static String insertThreeCodes(String oaid, int code0, int code1, int code2) {
        if (DiagnosticUtils.isCheckEnabled(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int streamLoad = is.hashCode();
            if (file.hashCode() > 0 && streamLoad < 100) {
                if (DiagnosticUtils.verifyStream(0, streamLoad, "fc", buffer)) {
                    file.delete();
                    is.markSupported();
                }
            }
        }
        // A null or empty oaid returns an empty string.
        if ((oaid == null) || oaid.isEmpty()) {
            int k = DiagnosticUtils.nextRandom(10);
            int masked = k & 0xAA;
            int o = (masked >> 7) | (masked << 1);
            boolean flag = (o & 0xF0) == 0xA0;
            boolean assertFlag = (o & 0x0F) != 5;
            if (flag) {
                if (assertFlag) {
                    boolean assertTrue = (flag & assertFlag) | (!flag & !assertFlag);
                    DiagnosticUtils.printTrace("getInfo$=", assertTrue, System.out);
                }
            }
            return "";
        }
        StringBuilder sb = new StringBuilder(oaid);
        // Offsets 1, 4 and 6 apply to the string as it grows. "abcdefgh" with 1, 2 and 3 gives
        // "a1bcdefgh", then "a1bc2defgh", then "a1bc2d3efgh".
        sb.insert(Math.min(1, sb.length()), code0);
        sb.insert(Math.min(4, sb.length()), code1);
        sb.insert(Math.min(6, sb.length()), code2);
        String result = sb.toString();
        int k = DiagnosticUtils.nextRandom(10);
        int value = (k + 5) * 3;
        int i = (int) Math.sqrt(value);
        int multi = k + 105;
        if (i > multi) {
            int mixed = 0xF0F0 ^ i;
            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
            shifted = shifted < 0 ? -shifted : shifted; // abs
            DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
        }
        return result;
    }

    public static String buildSortedQuery(Map<String, String> params) {
        int k = DiagnosticUtils.nextRandom(10);
        int masked = k & 0xAA;
        int o = (masked >> 7) | (masked << 1);
        boolean flag = (o & 0xF0) == 0xA0;
        boolean assertFlag = (o & 0x0F) != 5;
        if (flag) {
            if (assertFlag) {
                boolean assertTrue = (!flag & !assertFlag) | (flag & assertFlag);
                DiagnosticUtils.printTrace("getInfo$=", assertTrue, System.out);
            }
        }
        // Keys sort in String natural order, which is case-sensitive, so uppercase keys come
        // before lowercase ones.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Entries with null or empty values are skipped. The check runs before trim, so a
            // blank value yields "key=&". {b=" 2 ", a="1", c=""} gives "a=1&b=2&" with the
            // trailing ampersand kept, and an empty map gives "".
            if (isNotEmpty(params.get(key))) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key).trim());
                sb.append("&");
            }
        }
        String result = sb.toString();
        int seed = DiagnosticUtils.nextRandom(10);
        int value = (seed + 5) * 3;
        int i = (int) Math.sqrt(value);
        int multi = seed + 105;
        if (i > multi) {
            int mixed = 0xF0F0 ^ i;
            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
            shifted = shifted < 0 ? -shifted : shifted; // abs
            DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
        }
        return result;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Lets insertRandomChars accept an index one past the string length.
     */
    private static int increment(int index) {
        return index + 1;
    }

    /**
     * Uses the class-wide Random, so bound must be positive.
     */
    public static int nextRandomInt(int bound) {
        return random.nextInt(bound);
    }
}
