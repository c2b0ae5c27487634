package mao.res;

import mao.filebrowses.R;

/**
 * Resource ids grouped by kind, for code outside the app package.
 */
public final class AppResources {

    /**
     * Raw license texts; the resources come from the LicensesDialog library.
     */
    public static final class LicenseRawText {
        /**
         * Each license has a short summary and a full text. The values are the R.raw ids
         * themselves.
         */
        public static final int asl_20_summary = R.raw.asl_20_summary;
        public static final int asl_20_full = R.raw.asl_20_full;
        public static final int bsd2_summary = R.raw.bsd2_summary;
        public static final int bsd2_full = R.raw.bsd2_full;
        public static final int bsd3_summary = R.raw.bsd3_summary;
        public static final int bsd3_full = R.raw.bsd3_full;
        public static final int mit_summary = R.raw.mit_summary;
        public static final int mit_full = R.raw.mit_full;
    }
}
