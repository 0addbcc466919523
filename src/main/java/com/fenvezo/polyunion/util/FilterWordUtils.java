/*
 * Flattens nested filter words into one list of leaf words, depth-first, keeping their order.
 */
package com.fenvezo.polyunion.util;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

public class FilterWordUtils {
    public static List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<FilterWord>();
        if (words == null || words.isEmpty()) {
            return result;
        }
        for (FilterWord word : words) {
            // A word with second options is replaced by its flattened options and never added
            // itself.
            if (word.hasSecondOptions()) {
                result.addAll(flattenWords(word.getOptions()));
            } else {
                result.add(word);
            }
        }
        return result;
    }
}
