/*
 * Converts Chinese characters to toneless lowercase pinyin through pinyin4j for letter sorting,
 * using one shared instance created when the class loads.
 */
package com.velnerel.view.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按首字母给客户分组排序。
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private HanyuPinyinOutputFormat format;

    public static CharacterParser getInstance() {
        return characterParser;
    }

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        // Lowercase, no tone marks and ü written as v, so each reading is made of plain letters.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 把字符串里的汉字换成不带声调的小写拼音（多音字取第一个读音），其余字符原样保留，
     * 如 "张三1" 得到 "zhangsan1"。
     */
    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            // pinyin4j gives null for characters it has no reading for, so those reach the else
            // branch and are kept.
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // After this the array stays null and the character is kept as it is.
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
