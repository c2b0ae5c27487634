/*
 * Keeps a static reference to the activity that was most recently created or resumed, so static
 * helpers can show and dismiss dialog fragments without being given a context. onCreate and
 * onResume set the reference, and onDestroy clears it only if it still points at the activity
 * being destroyed.
 */
package mao.filebrowses.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

@SuppressLint("Registered")
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    // the most recently created or resumed activity
    public static BaseActivity currentActivity;

    public static void showFragment(androidx.fragment.app.DialogFragment dialog, String tag){
        // Needs a live currentActivity; if no activity is set, this line throws
        // NullPointerException.
        FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
        dialog.show(fragmentManager, tag);
        // Runs the show transaction at once, so a findFragmentByTag right afterwards, as in
        // dismissFragment, already finds the dialog.
        fragmentManager.executePendingTransactions();
    }

    public static void dismissFragment(String tag) {
        Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        // The fragment under the tag is assumed to be a DialogFragment; dismissAllowingStateLoss
        // also works after the activity has saved its state.
        if (fragment != null) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override public void onCreate(Bundle savedState) {
        currentActivity = this;
        super.onCreate(savedState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The check is needed because a newer activity may already have become current before this
        // one is destroyed, and that reference must be kept.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override public void onResume() {
        currentActivity = this;

        super.onResume();
    }

}
