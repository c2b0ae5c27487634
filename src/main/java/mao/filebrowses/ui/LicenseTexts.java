/*
 * Supplies two License implementations whose notice text is kept as string literals in code rather
 * than loaded from resources. Each returns a display name, the same text from both the summary and
 * full-text methods, and empty strings for version and address. Neither reads the Context it is
 * given. LicensesPreferenceFragment creates one of each and attaches it to a Notice, so the
 * licenses dialog receives them alongside the library's stock licenses.
 */
package mao.filebrowses.ui;

import app.license.License;

import android.content.Context;

/**
 * Package-private and final, so only classes in mao.filebrowses.ui can reach the nested license
 * types; it has no members of its own and only groups them.
 */
final class LicenseTexts {

    /**
     * License for one notice in the fragment's list. Every method returns a fixed value, so each
     * instance is stateless and interchangeable with any other.
     */
    public static final class HistoricalPermissionLicense extends License {

        /**
         * Title for this license, a plain constant that does not depend on the Context-taking
         * methods below.
         */
        @Override
        public final String getName() {
            return "Historical Permission Notice and Disclaimer";
        }


        /**
         * Returns the full notice text. It must stay identical to readFullTextFromResources, because
         * both return the same text and nothing in the code chooses between them.
         */
        @Override
        public final String readSummaryTextFromResources(final Context context) {
            // The context argument is ignored. Every operand is a string literal, so the whole
            // concatenation is a compile-time constant and costs nothing per call. Each line keeps
            // a trailing space before its newline, and a double newline separates paragraphs.
            return "All Rights Reserved \n\n" +
                    "Permission to use, copy, modify, and distribute this software and its \n" +
                    "documentation for any purpose and without fee is hereby granted, \n" +
                    "provided that the above copyright notice appear in all copies and that \n" +
                    "both that copyright notice and this permission notice appear in \n" +
                    "supporting documentation. \n\n" +
                    "ADAM FIELDING DISCLAIMS ALL WARRANTIES WITH REGARD TO THIS \n" +
                    "SOFTWARE, INCLUDING ALL IMPLIED WARRANTIES OF MERCHANTABILITY \n" +
                    "AND FITNESS, IN NO EVENT SHALL ADAM FIELDING BE LIABLE FOR ANY \n" +
                    "SPECIAL, INDIRECT OR CONSEQUENTIAL DAMAGES OR ANY DAMAGES \n" +
                    "WHATSOEVER RESULTING FROM LOSS OF USE, DATA OR PROFITS, \n" +
                    "WHETHER IN AN ACTION OF CONTRACT, NEGLIGENCE OR OTHER \n" +
                    "TORTIOUS ACTION, ARISING OUT OF OR IN CONNECTION WITH THE USE \n" +
                    "OR PERFORMANCE OF THIS SOFTWARE. ";
        }


        /**
         * Returns the same notice text as readSummaryTextFromResources. If the wording ever changes,
         * both methods have to be edited together, or the two forms will disagree.
         */
        @Override
        public final String readFullTextFromResources(final Context context) {
            // Same constant expression as the summary. Both are compile-time constants with equal
            // contents, so Java interns them to one String and the two methods return the
            // identical object.
            return "All Rights Reserved \n\n" +
                    "Permission to use, copy, modify, and distribute this software and its \n" +
                    "documentation for any purpose and without fee is hereby granted, \n" +
                    "provided that the above copyright notice appear in all copies and that \n" +
                    "both that copyright notice and this permission notice appear in \n" +
                    "supporting documentation. \n\n" +
                    "ADAM FIELDING DISCLAIMS ALL WARRANTIES WITH REGARD TO THIS \n" +
                    "SOFTWARE, INCLUDING ALL IMPLIED WARRANTIES OF MERCHANTABILITY \n" +
                    "AND FITNESS, IN NO EVENT SHALL ADAM FIELDING BE LIABLE FOR ANY \n" +
                    "SPECIAL, INDIRECT OR CONSEQUENTIAL DAMAGES OR ANY DAMAGES \n" +
                    "WHATSOEVER RESULTING FROM LOSS OF USE, DATA OR PROFITS, \n" +
                    "WHETHER IN AN ACTION OF CONTRACT, NEGLIGENCE OR OTHER \n" +
                    "TORTIOUS ACTION, ARISING OUT OF OR IN CONNECTION WITH THE USE \n" +
                    "OR PERFORMANCE OF THIS SOFTWARE. ";

        }


        /**
         * The notice carries no version.
         */
        @Override
        public final String getVersion() {
            // Returns an empty string rather than null, so a caller can use the value without a
            // null check.
            return "";
        }


        /**
         * The text is held here, so there is no address to read it from.
         */
        @Override
        public final String getUrl() {
            // Also empty rather than null; LicensesPreferenceFragment passes this notice's address
            // separately as the Notice's URL.
            return "";
        }
    }


    /**
     * License for the UnRAR notice; like the class above, it returns fixed strings and keeps no
     * state.
     */
    public static final class UnRarLicense extends License {

        @Override
        public final String getName() {
            // Display title; it matches the name given to the UnRAR Notice in the fragment.
            return "UnRAR";
        }


        /**
         * Ignores the context. The text opens with a newline and keeps the leading spaces of each
         * line, so the numbered clauses keep their indentation in the returned string. Embedded
         * quotation marks are escaped with backslashes.
         */
        @Override
        public final String readSummaryTextFromResources(final Context context) {
            return "\n" +
                "      The source code of UnRAR utility is freeware. This means:\n" +
                "\n" +
                "   1. All copyrights to RAR and the utility UnRAR are exclusively\n" +
                "      owned by the author - Victor Lanski.\n" +
                "\n" +
                "   2. UnRAR source code may be used in any software to handle\n" +
                "      RAR archives without limitations free of charge, but cannot be\n" +
                "      used to develop RAR (WinRAR) compatible archiver and to\n" +
                "      re-create RAR compression algorithm, which is proprietary.\n" +
                "      Distribution of modified UnRAR source code in separate form\n" +
                "      or as a part of other software is permitted, provided that\n" +
                "      full text of this paragraph, starting from \"UnRAR source code\"\n" +
                "      words, is included in license, or in documentation if license\n" +
                "      is not available, and in source code comments of resulting package.\n" +
                "\n" +
                "   3. The UnRAR utility may be freely distributed. It is allowed\n" +
                "      to distribute UnRAR inside of other software packages.\n" +
                "\n" +
                "   4. THE RAR ARCHIVER AND THE UnRAR UTILITY ARE DISTRIBUTED \"AS IS\".\n" +
                "      NO WARRANTY OF ANY KIND IS EXPRESSED OR IMPLIED.  YOU USE AT \n" +
                "      YOUR OWN RISK. THE AUTHOR WILL NOT BE LIABLE FOR DATA LOSS, \n" +
                "      DAMAGES, LOSS OF PROFITS OR ANY OTHER KIND OF LOSS WHILE USING\n" +
                "      OR MISUSING THIS SOFTWARE.\n" +
                "\n" +
                "   5. Installing and using the UnRAR utility signifies acceptance of\n" +
                "      these terms and conditions of the license.\n" +
                "\n" +
                "   6. If you don't agree with terms of the license you must remove\n" +
                "      UnRAR files from your storage devices and cease to use the\n" +
                "      utility.\n" +
                "\n" +
                "      Thank you for your interest in RAR and UnRAR.\n";
        }


        /**
         * Returns the same text as readSummaryTextFromResources. Any edit to one copy must be
         * repeated in the other.
         */
        @Override
        public final String readFullTextFromResources(final Context context) {
            // Identical literal to the summary, folded at compile time into the same interned
            // constant, so either method yields the same String object.
            return "\n" +
                "      The source code of UnRAR utility is freeware. This means:\n" +
                "\n" +
                "   1. All copyrights to RAR and the utility UnRAR are exclusively\n" +
                "      owned by the author - Victor Lanski.\n" +
                "\n" +
                "   2. UnRAR source code may be used in any software to handle\n" +
                "      RAR archives without limitations free of charge, but cannot be\n" +
                "      used to develop RAR (WinRAR) compatible archiver and to\n" +
                "      re-create RAR compression algorithm, which is proprietary.\n" +
                "      Distribution of modified UnRAR source code in separate form\n" +
                "      or as a part of other software is permitted, provided that\n" +
                "      full text of this paragraph, starting from \"UnRAR source code\"\n" +
                "      words, is included in license, or in documentation if license\n" +
                "      is not available, and in source code comments of resulting package.\n" +
                "\n" +
                "   3. The UnRAR utility may be freely distributed. It is allowed\n" +
                "      to distribute UnRAR inside of other software packages.\n" +
                "\n" +
                "   4. THE RAR ARCHIVER AND THE UnRAR UTILITY ARE DISTRIBUTED \"AS IS\".\n" +
                "      NO WARRANTY OF ANY KIND IS EXPRESSED OR IMPLIED.  YOU USE AT \n" +
                "      YOUR OWN RISK. THE AUTHOR WILL NOT BE LIABLE FOR DATA LOSS, \n" +
                "      DAMAGES, LOSS OF PROFITS OR ANY OTHER KIND OF LOSS WHILE USING\n" +
                "      OR MISUSING THIS SOFTWARE.\n" +
                "\n" +
                "   5. Installing and using the UnRAR utility signifies acceptance of\n" +
                "      these terms and conditions of the license.\n" +
                "\n" +
                "   6. If you don't agree with terms of the license you must remove\n" +
                "      UnRAR files from your storage devices and cease to use the\n" +
                "      utility.\n" +
                "\n" +
                "      Thank you for your interest in RAR and UnRAR.\n";
        }


        /**
         * The notice carries no version.
         */
        @Override
        public final String getVersion() {
            // Empty, not null, matching the other license class.
            return "";
        }


        /**
         * The text is held here, so there is no address to read it from.
         */
        @Override
        public final String getUrl() {
            // Empty, not null; the UnRAR Notice supplies its own address to the dialog separately.
            return "";
        }
    }
}
