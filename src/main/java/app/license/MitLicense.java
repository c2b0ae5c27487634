/*
 * Describes the MIT license, with a constant name, version and link, and with summary and full
 * text read from its raw resources through loadRawText.
 */
package app.license;

import android.content.Context;

import mao.res.AppResources.LicenseRawText;

public final class MitLicense extends License {
    // <editor-fold desc="overridden methods">
    @Override
    public final String getName() {
        return "MIT License";
    }

    @Override
    public final String readSummaryTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.mit_summary);
    }

    @Override
    public final String readFullTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.mit_full);
    }

    @Override
    public final String getVersion() {
        // Empty rather than null, meaning no version number.
        return "";
    }

    @Override
    public final String getUrl() {
        return "https://opensource.org/licenses/MIT";
    }
    // </editor-fold>
}
