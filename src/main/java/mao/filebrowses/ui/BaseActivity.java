package mao.filebrowses.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.f.a.d;
import androidx.f.a.i;

/**
 * currentActivity is set before super.onCreate so fragments created during restore already see it.
 */
@SuppressLint("Registered")
public class BaseActivity extends androidx.appcompat.app.e {
    // the most recently created or resumed activity
    public static BaseActivity currentActivity;

    /**
     * Throws NullPointerException when no activity is current.
     */
    public static void showFragment(androidx.f.a.c_2 attach, String tag){
        i fragmentManager = currentActivity.h();
        attach.a(fragmentManager, tag);
        fragmentManager.b();
    }

    public static void dismissFragment(String tag) {
        d fragment = currentActivity.h().a(tag);
        if (fragment != null) {
            ((androidx.f.a.c_2) fragment).a(true);
        }
    }

    @Override public void onCreate(Bundle savedState) {
        currentActivity = this;
        super.onCreate(savedState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so it does not wipe an activity that became
        // current later.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override public void onResume() {
        currentActivity = this;

        super.onResume();
    }

}
