package app.license;

import android.content.Context;

import mao.res.AppResources.LicenseRawText;

/**
 * Texts come from the asl_20 raw resources; the name string is fixed.
 */
public final class ApacheLicense extends License {
    // <editor-fold desc="overridden methods">
    @Override
    public final String getName() {
        return "Apache Software License 2.0";
    }

    @Override
    public final String getSummary(Context context) {
        // The raw text is read again on each call; use getCachedSummary to read it once.
        return loadRawText(context, LicenseRawText.asl_20_summary);
    }

    @Override
    public final String getFullText(Context context) {
        return loadRawText(context, LicenseRawText.asl_20_full);
    }
    // </editor-fold>
}
