/*
 * Describes the BSD 3-Clause license. The name and link are constants, and the summary and full
 * text are loaded from their raw resources through the base class's loadRawText.
 */
package app.license;

import android.content.Context;

import mao.res.AppResources.LicenseRawText;

public final class BsdThreeClauseLicense extends License {
    // <editor-fold desc="overridden methods">
    @Override
    public final String getName() {
        return "BSD 3-Clause License";
    }

    @Override
    public final String readSummaryTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.bsd3_summary);
    }

    @Override
    public final String readFullTextFromResources(Context context) {
        return loadRawText(context, LicenseRawText.bsd3_full);
    }

    @Override
    public final String getVersion() {
        // An empty string, not null, stands for no version, so callers need no null check.
        return "";
    }

    @Override
    public final String getUrl() {
        return "https://opensource.org/licenses/BSD-3-Clause";
    }
    // </editor-fold>
}
