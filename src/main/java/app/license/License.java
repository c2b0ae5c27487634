/*
 * Base for the app's license descriptions, built on the LicensesDialog library's License.
 * Subclasses load summary and full text from raw resources through loadRawText, and
 * getCachedSummary and getCachedFullText keep each text after its first successful read. The
 * cached strings are ordinary fields, so serializing an instance carries whatever text was already
 * loaded.
 */
package app.license;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public abstract class License extends de.psdev.licensesdialog.licenses.License implements Serializable {
    // <editor-fold desc="abstract methods">
    public abstract String getName();
    public abstract String readSummaryTextFromResources(Context context);
    public abstract String readFullTextFromResources(Context context);
    // </editor-fold>

    private String cachedSummary = null;

    public final String getCachedSummary(Context context) {
        // A null return from readSummaryTextFromResources is not cached, so it is requested again on
        // every call.
        if (cachedSummary == null) cachedSummary = readSummaryTextFromResources(context);

        return cachedSummary;
    }

    private String cachedFullText = null;

    public final String getCachedFullText(Context context) {
        if (cachedFullText == null) cachedFullText = readFullTextFromResources(context);

        return cachedFullText;
    }

    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    protected static String loadRawText(Context context, int resId) {
        // Reads the resource as UTF-8 line by line and appends the platform separator after every
        // line, the last included. So lines "a" and "b" with "\n" give "a\nb\n", and an empty
        // resource gives "". An IOException is rethrown as IllegalStateException.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }

            return sb.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
