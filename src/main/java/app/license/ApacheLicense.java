/*
 * Describes the Apache license, version 2.0. The name, version and link are constant strings, and
 * the summary and full text come from matching raw resources through loadRawText.
 */
package app.license;

import android.content.Context;

import mao.res.AppResources.LicenseRawText;

public final class ApacheLicense extends License {
    // <editor-fold desc="overridden methods">
    @Override
    public final String getName() {
        return "Apache Software License 2.0";
    }

    @Override
    public final String readSummaryTextFromResources(Context context) {
        // Reads the resource on every call; getCachedSummary in the base class is the path that
        // reads it only once.
        return loadRawText(context, LicenseRawText.asl_20_summary);
    }

    @Override
    public final String readFullTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.asl_20_full);
    }

    @Override
    public final String getVersion() {
        return "2.0";
    }

    @Override
    public final String getUrl() {
        return "https://www.apache.org/licenses/LICENSE-2.0.txt";
    }
    // </editor-fold>
}
