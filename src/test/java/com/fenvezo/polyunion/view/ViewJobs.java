package com.fenvezo.polyunion.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.AdViewListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** What the aggregator's job tests share: a listener that records, and looks into view trees. */
final class ViewJobs {
    private ViewJobs() {
    }

    /** Records each callback as a word: ready, show, click, failed, switch, dismissed. */
    static class Events implements AdViewListener {
        final List<String> got = new CopyOnWriteArrayList<>();
        final List<String> failures = new CopyOnWriteArrayList<>();

        public void onAdReady() { got.add("ready"); }
        public void onAdShow() { got.add("show"); }
        public void onAdClick(String s) { got.add("click"); }
        public void onAdFailed(String s) { got.add("failed"); failures.add(s); }
        public void onAdSwitch() { got.add("switch"); }
        public void onAdDismissed(String s) { got.add("dismissed"); }

        int count(String event) {
            int n = 0;
            for (String e : got) {
                n += e.equals(event) ? 1 : 0;
            }
            return n;
        }
    }

    /** The classes and texts of a view and its descendants, in tree order. */
    static String tree(View v) {
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof TextView) {
            b.append(" '").append(((TextView) v).getText()).append("'");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append('\n').append(tree(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first view in tree order that matches, or null. */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }
}
