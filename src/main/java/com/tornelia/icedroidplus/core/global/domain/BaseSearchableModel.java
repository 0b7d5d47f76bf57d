/*
 * Filters a list live as the user types into an EditText. On each text change it escapes the
 * query, splits it on whitespace, and keeps each object whose candidate string contains every
 * token, in any order and ignoring case. The subclass supplies that string through getCandidate.
 * Matches are rebuilt in the public mResults list, and the optional listener is told after every
 * change, including when the field is emptied and the results are cleared. The watcher is attached
 * in the constructor, so filtering starts with the first edit, not at construction.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tornelia.icedroidplus.core.global.listeners.OnSearchCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSearchableModel<T> {
    public static final String TAG = "BaseSearchableModel";

    /**
     * Kept by reference, not copied, so changes to the caller's list are seen by the next search.
     */
    protected List<T> mObjects;
    /**
     * Cleared and refilled in place on every text change, so anyone holding this list sees it
     * change; it stays empty until the first edit.
     */
    public List<T> mResults;
    protected OnSearchCompleteListener mOnSearchCompleteListener;

    public BaseSearchableModel(EditText field, List<T> objects, OnSearchCompleteListener onSearchCompleteListener) {
        mObjects = objects;
        mOnSearchCompleteListener = onSearchCompleteListener;
        mResults = new ArrayList<T>();

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean passed;
                StringBuilder pipeQueryBuilder = new StringBuilder(s.length());
                // Escaping makes typed regex symbols literal. For example, a(b would fail to
                // compile as an unclosed group, but escaped as a\(b it matches the text a(b.
                String sanitized = sanitizeForRegex(s);

                pipeQueryBuilder.append(sanitized);

                // An empty field skips matching and clears the results, so it shows nothing rather
                // than every object.
                if (s.length() > 0) {
                    mResults.clear();
                    // Splits on runs of whitespace. A leading space yields an empty first token,
                    // whose pattern matches any candidate.
                    String[] tokens = pipeQueryBuilder.toString().split("\\s+");

                    for (T object : mObjects) {
                        String query = getCandidate(object);

                        passed = true;

                        // Every token must be found somewhere in the candidate, and the first miss
                        // rejects the object. For example, tokens york and new both match New
                        // York.
                        for (String token : tokens) {
                            Pattern p = Pattern.compile(token, Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(query);

                            if (!m.find()) {
                                passed = false;
                                break;
                            }
                        }

                        if (passed) {
                            mResults.add(object);
                        }
                    }
                }
                else {
                    mResults.clear();
                }

                // Called whether or not the query was empty, so the listener can refresh from
                // mResults after every edit.
                if (mOnSearchCompleteListener != null) {
                    mOnSearchCompleteListener.searchComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Adds a backslash before each listed symbol. The backslash itself is replaced first so the
     * backslashes added by the later replacements are not doubled again.
     */
    private String sanitizeForRegex(CharSequence s) {
        return s.toString().replace("\\", "\\\\")
                .replace("[", "\\[")
                .replace("?", "\\?")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("+", "\\+")
                .replace(")", "\\)")
                .replace("(", "\\(")
                .replace("*", "\\*");
    }


    /**
     * Override this method to return a string that will be used to determine if the search query
     * is a match.
     *
     * @param findable The object to return a candidate for
     * @return The candidate string to match against the search tokens.
     */
    public abstract String getCandidate(T findable);

}
