/*
 * Converts between space-separated hex byte tokens and Base64 text, working through strings of '0'
 * and '1' characters. encodeBase64 turns each token into 8 bits and reads them back 6 at a time;
 * decodeBase64 reverses this 4 characters at a time, with charToBits giving each character's 6
 * bits. The two static maps hold the standard Base64 alphabet in both directions and are only read
 * after the static block fills them.
 */
package com.dortano.iotsdk;

import java.util.HashMap;
import java.util.Map;

public abstract class HexBase64Codec {

    /**
     * Maps each character to its 6-bit index; '=' is not in the map and is handled by charToBits.
     */
    private static Map<String, Integer> charToIndex = new HashMap<String, Integer>();

    /**
     * The inverse of charToIndex, used when emitting each 6-bit group.
     */
    private static Map<Integer, String> indexToChar = new HashMap<Integer, String>();

    static {
        charToIndex.put("A", 0);
        charToIndex.put("B", 1);
        charToIndex.put("C", 2);
        charToIndex.put("D", 3);
        charToIndex.put("E", 4);
        charToIndex.put("F", 5);
        charToIndex.put("G", 6);
        charToIndex.put("H", 7);
        charToIndex.put("I", 8);
        charToIndex.put("J", 9);
        charToIndex.put("K", 10);
        charToIndex.put("L", 11);
        charToIndex.put("M", 12);
        charToIndex.put("N", 13);
        charToIndex.put("O", 14);
        charToIndex.put("P", 15);
        charToIndex.put("Q", 16);
        charToIndex.put("R", 17);
        charToIndex.put("S", 18);
        charToIndex.put("T", 19);
        charToIndex.put("U", 20);
        charToIndex.put("V", 21);
        charToIndex.put("W", 22);
        charToIndex.put("X", 23);
        charToIndex.put("Y", 24);
        charToIndex.put("Z", 25);
        charToIndex.put("a", 26);
        charToIndex.put("b", 27);
        charToIndex.put("c", 28);
        charToIndex.put("d", 29);
        charToIndex.put("e", 30);
        charToIndex.put("f", 31);
        charToIndex.put("g", 32);
        charToIndex.put("h", 33);
        charToIndex.put("i", 34);
        charToIndex.put("j", 35);
        charToIndex.put("k", 36);
        charToIndex.put("l", 37);
        charToIndex.put("m", 38);
        charToIndex.put("n", 39);
        charToIndex.put("o", 40);
        charToIndex.put("p", 41);
        charToIndex.put("q", 42);
        charToIndex.put("r", 43);
        charToIndex.put("s", 44);
        charToIndex.put("t", 45);
        charToIndex.put("u", 46);
        charToIndex.put("v", 47);
        charToIndex.put("w", 48);
        charToIndex.put("x", 49);
        charToIndex.put("y", 50);
        charToIndex.put("z", 51);
        charToIndex.put("0", 52);
        charToIndex.put("1", 53);
        charToIndex.put("2", 54);
        charToIndex.put("3", 55);
        charToIndex.put("4", 56);
        charToIndex.put("5", 57);
        charToIndex.put("6", 58);
        charToIndex.put("7", 59);
        charToIndex.put("8", 60);
        charToIndex.put("9", 61);
        charToIndex.put("+", 62);
        charToIndex.put("/", 63);

        indexToChar.put(0, "A");
        indexToChar.put(1, "B");
        indexToChar.put(2, "C");
        indexToChar.put(3, "D");
        indexToChar.put(4, "E");
        indexToChar.put(5, "F");
        indexToChar.put(6, "G");
        indexToChar.put(7, "H");
        indexToChar.put(8, "I");
        indexToChar.put(9, "J");
        indexToChar.put(10, "K");
        indexToChar.put(11, "L");
        indexToChar.put(12, "M");
        indexToChar.put(13, "N");
        indexToChar.put(14, "O");
        indexToChar.put(15, "P");
        indexToChar.put(16, "Q");
        indexToChar.put(17, "R");
        indexToChar.put(18, "S");
        indexToChar.put(19, "T");
        indexToChar.put(20, "U");
        indexToChar.put(21, "V");
        indexToChar.put(22, "W");
        indexToChar.put(23, "X");
        indexToChar.put(24, "Y");
        indexToChar.put(25, "Z");
        indexToChar.put(26, "a");
        indexToChar.put(27, "b");
        indexToChar.put(28, "c");
        indexToChar.put(29, "d");
        indexToChar.put(30, "e");
        indexToChar.put(31, "f");
        indexToChar.put(32, "g");
        indexToChar.put(33, "h");
        indexToChar.put(34, "i");
        indexToChar.put(35, "j");
        indexToChar.put(36, "k");
        indexToChar.put(37, "l");
        indexToChar.put(38, "m");
        indexToChar.put(39, "n");
        indexToChar.put(40, "o");
        indexToChar.put(41, "p");
        indexToChar.put(42, "q");
        indexToChar.put(43, "r");
        indexToChar.put(44, "s");
        indexToChar.put(45, "t");
        indexToChar.put(46, "u");
        indexToChar.put(47, "v");
        indexToChar.put(48, "w");
        indexToChar.put(49, "x");
        indexToChar.put(50, "y");
        indexToChar.put(51, "z");
        indexToChar.put(52, "0");
        indexToChar.put(53, "1");
        indexToChar.put(54, "2");
        indexToChar.put(55, "3");
        indexToChar.put(56, "4");
        indexToChar.put(57, "5");
        indexToChar.put(58, "6");
        indexToChar.put(59, "7");
        indexToChar.put(60, "8");
        indexToChar.put(61, "9");
        indexToChar.put(62, "+");
        indexToChar.put(63, "/");
    }

    /**
     * 将十六进制字符串编码为base64
     *
     * @param hexCodes
     * @return
     */
    public static String encodeBase64(String hexCodes) {
        StringBuilder base64StrBuilder = new StringBuilder();
        // Tracks how many '=' to add. It starts at 3 and drops by one per byte, wrapping from -1
        // to 2, so 1, 2 or 3 bytes leave 2, 1 or 0; 4 bytes give 2 and 6 give 0.
        int paddingCount = 3;
        String[] codes = hexCodes.split(" ");
        StringBuilder binaryStrBuilder = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            String codeHex = codes[i];
            // Each token must be hex; padding to 8 bits and taking the last 8 keeps only the low
            // byte, e.g. "5" gives 00000101.
            String codeBinaryStr = Integer.toBinaryString(Integer.parseInt(codeHex, 16));
            codeBinaryStr = "00000000" + codeBinaryStr;
            codeBinaryStr = codeBinaryStr.substring(codeBinaryStr.length() - 8, codeBinaryStr.length());
            binaryStrBuilder.append(codeBinaryStr);

            paddingCount--;
            if (paddingCount < 0) {
                paddingCount = 2;
            }
        }
        // A final group shorter than 6 bits is padded with zeros on the right. Example: 4D 61
        // gives 16 bits and the groups 010011, 010110 and 0001, padded to 000100; these are
        // indices 19, 22 and 4, so "TWE" plus one '=' gives "TWE=".
        for (int i = 0; i < binaryStrBuilder.length(); i = i + 6) {
            if ((i + 6) > binaryStrBuilder.length()) {
                String lastCode = binaryStrBuilder.substring(i, binaryStrBuilder.length());
                for (int j = binaryStrBuilder.length(); j < (i + 6); j++) {
                    lastCode += "0";
                }
                base64StrBuilder.append(indexToChar.get(Integer.parseInt(lastCode, 2)));
            } else {
                String code = binaryStrBuilder.substring(i, i + 6);
                base64StrBuilder.append(indexToChar.get(Integer.parseInt(code, 2)));
            }
        }
        for (int i = 0; i < paddingCount; i++) {
            base64StrBuilder.append("=");
        }
        return base64StrBuilder.toString();
    }

    /**
     * 将base64字符串解码为十六进制字符串
     *
     * @param base64Str
     * @return
     */
    public static String decodeBase64(String base64Str) {
        StringBuilder hexStringBuilder = new StringBuilder();
        // Reads 4 characters per step, so the input length must be a multiple of 4 and hold only
        // alphabet characters or '='; otherwise substring or the map lookup throws.
        for (int i = 0; i < base64Str.length(); i = i + 4) {
            String base64StrItem = charToBits(base64Str.substring(i, i + 1))
                    + charToBits(base64Str.substring(i + 1, i + 2))
                    + charToBits(base64Str.substring(i + 2, i + 3))
                    + charToBits(base64Str.substring(i + 3, i + 4));
            // Each '=' counts as six zero bits. A '=' in the last place drops the final 8 bits,
            // leaving 2 bytes, and a second '=' in the third place drops 8 more, leaving 1. E.g.
            // "TWE=" gives 24 bits, cut to 16, and the output "4d 61".
            if (base64Str.substring(i + 3, i + 4).equals("=")) {
                base64StrItem = base64StrItem.substring(0, base64StrItem.length() - 8);
            }
            if (base64Str.substring(i + 2, i + 3).equals("=")) {
                base64StrItem = base64StrItem.substring(0, base64StrItem.length() - 8);
            }
            for (int j = 0; j < base64StrItem.length(); j = j + 8) {
                String subStr = base64StrItem.substring(j, j + 8);
                // Output is lowercase hex with no leading zero, so 0x05 appears as "5"; tokens are
                // separated by one space.
                hexStringBuilder.append((hexStringBuilder.length() > 0 ? " " : "") + Integer.toHexString(Integer.parseInt(subStr, 2)));
            }
        }
        return hexStringBuilder.toString();
    }

    /**
     * 将base64字符转换为二进制字符串
     *
     * @param base64Char
     * @return
     */
    private static String charToBits(String base64Char) {
        // '=' maps to six zero bits; other characters are left-padded to 6 bits, e.g. 'T' is 19,
        // "10011", returned as "010011".
        String bitsStr = "000000";
        if (!"=".equals(base64Char)) {
            int bits = charToIndex.get(base64Char);
            bitsStr = "000000" + Integer.toBinaryString(bits);
            bitsStr = bitsStr.substring(bitsStr.length() - 6, bitsStr.length());
        }
        return bitsStr;
    }

}
