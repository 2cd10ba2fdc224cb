/*
 * Defines four symbol view modes, each named by a digit string. A mode can be looked up by that
 * name through a NamedMap or by its zero-based position.
 */
package com.garnebex.djcore.util.symbol;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public class SymbolModes {
    public enum Mode implements NamedItem {
        SymbolSummary("1"),
        SymbolTA("2"),
        SymbolSA("3"),
        SymbolNews("4");
        private String modeID = "0";
        static NamedMap<Mode> BY_VALUE_MAP = new NamedMap<>(values());
        Mode(String id) {
            modeID = id;
        }

        @Override
        public String getName() {
            return modeID;
        }

        public static Mode fromModeId(String id) {
            return BY_VALUE_MAP.get(id);
        }

        /**
         * This uses position, not the mode id, so "0" gives SymbolSummary and "1" gives SymbolTA.
         * Empty or out-of-range input falls back to SymbolSummary, and text that is not a number
         * throws.
         */
        public static Mode fromIndexString(String s) {
            if (s == null || s.isEmpty()) {
                return SymbolSummary;
            }

            int val = Integer.parseInt(s);
            if (val >= 0 && val < Mode.values().length) {
                return Mode.values()[val];
            }
            return SymbolSummary;
        }
    }
}
