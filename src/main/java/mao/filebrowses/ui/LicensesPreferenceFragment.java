package mao.filebrowses.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.Preference;

import app.license.a_2;
import app.license.b_2;
import app.license.c_2;
import app.license.e;
import mao.filebrowses.R;

/**
 * Preferences screen that shows the app version and opens the open-source licenses dialog.
 */
public final class LicensesPreferenceFragment extends androidx.preference.g {

    @Override
    public final void a() {
        // The preferences must be loaded from XML first; both lookups below return null until that
        // has happened.
        d(R.xml.main_preferences);

        final Preference appVersion = a("app_version");
        final Context context = i();
        // Either the preference or the context can be missing, and both are needed to fill in the
        // version. If either is absent the summary is left unset.
        if (appVersion != null && context != null) {
            try {
                final PackageInfo info =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion.a(info.versionName);
            } catch (final PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
        }

        final Preference openSourceLicense = a("open_source_licenses");
        // Without this preference in the XML, no click handler is attached and the dialog cannot
        // be opened.
        if (openSourceLicense != null) {
            openSourceLicense.m_2 = LicensesPreferenceFragment::showLicenses;
        }
    }

    /**
     * Click handler that builds the notice list and shows it in a dialog. Returning true marks the
     * click as handled.
     */
    private static boolean showLicenses(final Preference preference) {
        final BaseApp context = BaseApp.getInstance();

        // Entries are added in display order. Reusing one license object for several entries is
        // fine because each license only supplies text.
        final a.a.a.b.b_2 licenses = new a.a.a.b.b_2();
        final a_2 apacheLicense = new a_2();
        final e mitLicense = new e();
        final c_2 bsdThreeClauseLicense = new c_2();
        licenses.a(new a.a.a.b.a_2("sardine-android",
                "https://github.com/thegrizzlylabs/sardine-android",
                "",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("UnRAR",
                "https://www.rarlab.com/rar_add.htm",
                "",
                new LicenseTexts.UnRarLicense()));
        licenses.a(new a.a.a.b.a_2("libzip",
                "https://libzip.org", "Copyright (C) 1999-2019 Paul Lindner and Erik Sommer",
                bsdThreeClauseLicense));
        licenses.a(new a.a.a.b.a_2("libzip-jni", "https://git.example/example-dev/libzip-jni",
                "Copyright (c) 2019, Example Dev",
                bsdThreeClauseLicense));
        licenses.a(new a.a.a.b.a_2("jsch", "http://www.jcraft.com/jsch",
                "Copyright (c) 2002-2015 Kenji Mori, JCraft,Inc.",
                bsdThreeClauseLicense));
        licenses.a(new a.a.a.b.a_2("jzlib", "http://www.jcraft.com/jzlib",
                "Copyright (c) 2000-2011 kmori, JCraft,Inc. All rights reserved.",
                bsdThreeClauseLicense
        ));

        licenses.a(new a.a.a.b.a_2("Android-Terminal-Emulator",
                "https://git.example/jdoyle/Android-Terminal-Emulator",
                "",
                apacheLicense));

        licenses.a(new a.a.a.b.a_2("Jota Text Editor",
                "https://git.example/ken-hara/JotaTextEditor",
                "Copyright by Aquamarine Networks.",
                apacheLicense));

        licenses.a(new a.a.a.b.a_2("Glide",
                "https://github.com/bumptech/glide",
                "Copyright 2014 Google, Inc. All rights reserved.",
                new b_2()));
        licenses.a(new a.a.a.b.a_2("jboss-vfs", "https://github.com/jbossas/jboss-vfs",
                "",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("expandable-recycler-view",
                "https://github.com/thoughtbot/expandable-recycler-view",
                "Copyright (c) 2016 Laura Finch and thoughtbot, inc.",
                mitLicense));
        licenses.a(new a.a.a.b.a_2("FastScroll",
                "https://github.com/L4Digital/FastScroll",
                "Copyright 2018 L4 Digital.",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("LeakCanary",
                "https://github.com/square/leakcanary",
                "Copyright 2015 Square, Inc.",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("PhotoView",
                "https://git.example/olivergrant/PhotoView",
                "Copyright 2018 Oliver Grant",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("Circle-Progress-View",
                "https://git.example/lena-vogt/Circle-Progress-View",
                "Copyright (c) 2015 lena-vogt",
                mitLicense));
        licenses.a(new a.a.a.b.a_2("circular-progress-button",
                "https://git.example/andriikoval/circular-progress-button",
                "Copyright (c) 2014 Koval Andrii",
                mitLicense));
        licenses.a(new a.a.a.b.a_2("NumberProgressBar",
                "https://git.example/mingzhe/NumberProgressBar",
                "Copyright (c) 2014 Mingzhe",
                mitLicense));
        licenses.a(new a.a.a.b.a_2("material-menu",
                "https://git.example/tomasr/material-menu",
                "Copyright 2016 Tomas Rimkus",
                apacheLicense));
        licenses.a(new a.a.a.b.a_2("Renrovik and SciTE",
                "https://www.renrovik.org",
                "Copyright 1998-2002 by Adam Fielding <adam.fielding@mail.example>",
                new LicenseTexts.HistoricalPermissionLicense()));
        licenses.a(new a.a.a.b.a_2("hocon",
                "https://github.com/lightbend/config",
                "",
                apacheLicense
        ));
        final a.a.a.c_2.a_2 builder = new a.a.a.c_2.a_2(context);
        builder.a = licenses;
        // The notice list is set just above, so the first branch below is always the one taken.
        // The resource-id branch is only reached if builder.a is left null.
        builder.c = false;
        final a.a.a.c_2 dialog;
        // Create the dialog from the notice list, or from a notices resource if no list was set
        if (builder.a != null) {
            dialog = a.a.a.c_2.a(builder.a, builder.c, builder.d, builder.e, builder.f, builder.g);
        } else {
            // Neither a list nor a resource id was given, so there is nothing to show; this fails
            // loudly rather than opening an empty dialog.
            if (builder.b == null) {
                throw new IllegalStateException("Required parameter not set. You need to call setNotices.");
            }
            dialog = a.a.a.c_2.a(builder.b.intValue(), builder.c, builder.d, builder.e, builder.f, builder.g);
        }
        // The dialog is attached to the currently active activity's manager, not to this fragment.
        // This relies on BaseActivity.currentActivity being set when the click happens.
        dialog.a(BaseActivity.currentActivity.getSupportFragmentManager(), null);
        return true;
    }
}
