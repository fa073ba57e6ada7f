package com.quavador.companion.module.wechat.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanyu pinyin of names, for searching friends by how a name sounds.
 */
public class PinyinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Full pinyin, lower case, no tones ("张三" gives "zhangsan"); other characters are kept. */
    public static String getPingYin(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = pinyinOf(c);
            out.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return out.toString();
    }

    /** First letters, lower case ("张三" gives "zs"); other characters are kept, lower-cased. */
    public static String converterToFirstSpell(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = pinyinOf(c);
            out.append(pinyin != null ? pinyin.charAt(0) : Character.toLowerCase(c));
        }
        return out.toString();
    }

    /** The first reading of a Chinese character, null for any other character. */
    private static String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
