package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** STAND-IN for the vendor SDK, not the vendor's code: a dislike reason, maybe with sub-reasons. */
public class FilterWord {
    private final String name;
    private final List<FilterWord> options;

    FilterWord(String name, FilterWord... options) {
        this.name = name;
        this.options = new ArrayList<>(Arrays.asList(options));
    }

    public String getName() {
        return name;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
