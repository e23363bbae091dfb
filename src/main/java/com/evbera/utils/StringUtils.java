package com.evbera.utils;

import java.util.List;

public class StringUtils {

    /**
     * Joins the entries with commas and no spaces, e.g. [12, 15, 20] gives "12,15,20", the form
     * DatabaseHandler.deleteMultipleWordID splits.
     */
    public static String convertToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * "apple" gives "Apple", the name the word's pictures are saved under.
     */
    public static String uppercaseFirstLetterOfSentence(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return sentence;
        }
        return sentence.substring(0, 1).toUpperCase() + sentence.substring(1);
    }
}
