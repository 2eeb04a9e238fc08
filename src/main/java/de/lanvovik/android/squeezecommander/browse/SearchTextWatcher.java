/*
 * Holds the latest text of an edit field together with a prefix and suffix from its owner. reset
 * swaps both and clears the stored text.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	String prefix;

        String suffix;

        public SearchTextWatcher(String prefix, String suffix) {
            this.reset(prefix, suffix);
        }

        final void reset(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.lastText = "";
        }

        /**
         * s is the whole current text, not just the changed span.
         */
        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                int count) {
            /* Save the last entered text */
            this.lastText = s.toString();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        String lastText = "";

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }
