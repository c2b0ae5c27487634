/*
 * Describes the BSD 2-Clause license. Its summary and full text are read from the two matching raw
 * resources, while the name, version and link are fixed strings.
 */
package app.license;

import android.content.Context;

import mao.res.AppResources.LicenseRawText;

public final class BsdTwoClauseLicense extends License {
    // <editor-fold desc="overridden methods">
    @Override
    public final String getName() {
        return "BSD 2-Clause License";
    }

    @Override
    public final String readSummaryTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.bsd2_summary);
    }

    @Override
    public final String readFullTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.bsd2_full);
    }

    @Override
    public final String getVersion() {
        // Returns an empty string rather than null when there is no version, so callers can use
        // the value directly.
        return "";
    }

    @Override
    public final String getUrl() {
        return "https://opensource.org/licenses/BSD-2-Clause";
    }
    // </editor-fold>
}
