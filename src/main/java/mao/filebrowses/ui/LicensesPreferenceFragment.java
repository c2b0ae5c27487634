/*
 * Builds the settings screen from main_preferences, shows the installed app's version name as one
 * entry's summary, and makes another entry open a licenses dialog. The click handler is static and
 * never touches the fragment. It takes its Context from the BaseApp singleton and fills a Notices
 * list of third-party libraries with their licenses, including the two text-embedded ones from
 * LicenseTexts. It then shows the dialog on BaseActivity.currentActivity's fragment manager.
 */
package mao.filebrowses.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;

import app.license.ApacheLicense;
import app.license.BsdThreeClauseLicense;
import app.license.BsdTwoClauseLicense;
import app.license.MitLicense;
import de.psdev.licensesdialog.LicensesDialogFragment;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;
import mao.filebrowses.R;

public final class LicensesPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before the findPreference calls below, which search the hierarchy this loads
        // and return null for any key not present.
        addPreferencesFromResource(R.xml.main_preferences);

        final Preference appVersion = findPreference("app_version");
        final Context context = getContext();
        // Both can be null: the key may be absent from the XML, and getContext returns null while
        // the fragment is detached. Either case skips the version summary and leaves whatever the
        // XML sets.
        if (appVersion != null && context != null) {
            try {
                // Looks up this app's own package. Flags of 0 request no extra sections, since
                // only versionName is needed.
                final PackageInfo info =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion.setSummary(info.versionName);
            } catch (final PackageManager.NameNotFoundException nameNotFoundException) {
                // Reached only if the package lookup fails; the stack trace is printed and the
                // summary stays unchanged.
                nameNotFoundException.printStackTrace();
            }
        }

        final Preference openSourceLicense = findPreference("open_source_licenses");
        if (openSourceLicense != null) {
            // The static method fits OnPreferenceClickListener's single method, which takes the
            // clicked Preference and returns a boolean.
            openSourceLicense.setOnPreferenceClickListener(LicensesPreferenceFragment::showLicenses);
        }
    }

    /**
     * Builds a fresh Notices list and dialog on every click, and never uses the preference
     * argument. Returns true so the click counts as handled.
     */
    private static boolean showLicenses(final Preference preference) {
        // The application singleton serves as the builder's Context, which lets the handler be
        // static.
        final BaseApp context = BaseApp.getInstance();

        final Notices licenses = new Notices();
        // One instance of each shared license type is created and reused by every notice that
        // carries that license.
        final ApacheLicense apacheLicense = new ApacheLicense();
        final MitLicense mitLicense = new MitLicense();
        final BsdThreeClauseLicense bsdThreeClauseLicense = new BsdThreeClauseLicense();
        licenses.addNotice(new Notice("sardine-android",
                "https://github.com/thegrizzlylabs/sardine-android",
                "",
                apacheLicense));
        // Uses the text-embedded UnRAR license from LicenseTexts, created inline because no other
        // notice shares it.
        licenses.addNotice(new Notice("UnRAR",
                "https://www.rarlab.com/rar_add.htm",
                "",
                new LicenseTexts.UnRarLicense()));
        licenses.addNotice(new Notice("libzip",
                "https://libzip.org", "Copyright (C) 1999-2019 Paul Lindner and Erik Sommer",
                bsdThreeClauseLicense));
        licenses.addNotice(new Notice("libzip-jni", "https://git.example/example-dev/libzip-jni",
                "Copyright (c) 2019, Example Dev",
                bsdThreeClauseLicense));
        licenses.addNotice(new Notice("jsch", "http://www.jcraft.com/jsch",
                "Copyright (c) 2002-2015 Kenji Mori, JCraft,Inc.",
                bsdThreeClauseLicense));
        licenses.addNotice(new Notice("jzlib", "http://www.jcraft.com/jzlib",
                "Copyright (c) 2000-2011 kmori, JCraft,Inc. All rights reserved.",
                bsdThreeClauseLicense
        ));

        licenses.addNotice(new Notice("Android-Terminal-Emulator",
                "https://git.example/jdoyle/Android-Terminal-Emulator",
                "",
                apacheLicense));

        licenses.addNotice(new Notice("Jota Text Editor",
                "https://git.example/ken-hara/JotaTextEditor",
                "Copyright by Aquamarine Networks.",
                apacheLicense));

        // Only notice with the two-clause BSD license, so that license is created inline rather
        // than shared.
        licenses.addNotice(new Notice("Glide",
                "https://github.com/bumptech/glide",
                "Copyright 2014 Google, Inc. All rights reserved.",
                new BsdTwoClauseLicense()));
        licenses.addNotice(new Notice("jboss-vfs", "https://github.com/jbossas/jboss-vfs",
                "",
                apacheLicense));
        licenses.addNotice(new Notice("expandable-recycler-view",
                "https://github.com/thoughtbot/expandable-recycler-view",
                "Copyright (c) 2016 Laura Finch and thoughtbot, inc.",
                mitLicense));
        licenses.addNotice(new Notice("FastScroll",
                "https://github.com/L4Digital/FastScroll",
                "Copyright 2018 L4 Digital.",
                apacheLicense));
        licenses.addNotice(new Notice("LeakCanary",
                "https://github.com/square/leakcanary",
                "Copyright 2015 Square, Inc.",
                apacheLicense));
        licenses.addNotice(new Notice("PhotoView",
                "https://git.example/olivergrant/PhotoView",
                "Copyright 2018 Oliver Grant",
                apacheLicense));
        licenses.addNotice(new Notice("Circle-Progress-View",
                "https://git.example/lena-vogt/Circle-Progress-View",
                "Copyright (c) 2015 lena-vogt",
                mitLicense));
        licenses.addNotice(new Notice("circular-progress-button",
                "https://git.example/andriikoval/circular-progress-button",
                "Copyright (c) 2014 Koval Andrii",
                mitLicense));
        licenses.addNotice(new Notice("NumberProgressBar",
                "https://git.example/mingzhe/NumberProgressBar",
                "Copyright (c) 2014 Mingzhe",
                mitLicense));
        licenses.addNotice(new Notice("material-menu",
                "https://git.example/tomasr/material-menu",
                "Copyright 2016 Tomas Rimkus",
                apacheLicense));
        // Only notice using the historical permission license from LicenseTexts.
        licenses.addNotice(new Notice("Renrovik and SciTE",
                "https://www.renrovik.org",
                "Copyright 1998-2002 by Adam Fielding <adam.fielding@mail.example>",
                new LicenseTexts.HistoricalPermissionLicense()));
        licenses.addNotice(new Notice("hocon",
                "https://github.com/lightbend/config",
                "",
                apacheLicense
        ));
        final LicensesDialogFragment.Builder builder = new LicensesDialogFragment.Builder(context);
        builder.setNotices(licenses);
        // Asks the dialog for summary text. For the two LicenseTexts classes this makes no visible
        // difference, since both of their text methods return the same string.
        builder.setShowFullLicenseText(false);
        // Create the dialog from the notice list set just above
        final LicensesDialogFragment dialog = builder.build();
        // The dialog is attached to the currently active activity's manager, not to this fragment.
        // This relies on BaseActivity.currentActivity being set when the click happens.
        dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
        // True tells the preference framework that the click was handled.
        return true;
    }
}
