package mao.filebrowses.plugin.editor.syntax;

import android.content.Context;
import android.os.Environment;

import com.e.a.a.k;
import com.e.a.c_2;
import com.e.a.d;
import com.e.a.e;
import com.e.a.l;
import com.e.a.n;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Each config file is read from external storage under "te/syntax" when present, otherwise from
 * the bundled "syntax" asset folder.
 */
final class SyntaxConfigLoader {

	private static final File baseDir;

	static {
		baseDir = new File(Environment.getExternalStorageDirectory(), "te");
	}

	static com.e.a.a_2 loadPatterns(Context context) {
		return loadConfig(context, "patterns.conf").b();
	}

	static com.e.a.a_2 loadScheme(Context context, String file) {
		n resolve =
				n.a().b(
				new ContextResolver(context));
		// a file in external storage overrides the bundled asset
		File f = new File(new File(baseDir, "syntax"), file);
		// An external scheme is returned as is, without the default scheme or the forced fold
		// settings.
		if (f.exists()) {
			return c_2.a(f, resolve);
		}

		// Folding and comment folding are switched on in the default scheme that backs every
		// bundled scheme.
		com.e.a.a_2 defaultScheme =
				loadConfig(context, "default-scheme.conf")
						.a("fold.enable", k.a((Object) "1"))
						.a("fold.comment", k.a((Object) "1"));

		String filePath = "syntax/" + file;
		try (InputStream is = context.getAssets().open(filePath)) {
			// Entries in the scheme come first; the default scheme only supplies keys the scheme
			// lacks.
			return c_2.a(new InputStreamReader(is, Charset.defaultCharset()), resolve)
					.a(defaultScheme);
		} catch (IOException ignored) {
		}
		// If the asset cannot be opened the default scheme alone is used.
		return defaultScheme;
	}

	private static com.e.a.a_2 loadConfig(Context context, String file) {
		File f = new File(new File(baseDir, "syntax"), file);
		if (f.exists()) {
			return c_2.a(f, n.a());
		}

		String filePath = "syntax/" + file;

		try (InputStream is = context.getAssets().open(filePath)) {
			return c_2.a(new InputStreamReader(is, Charset.defaultCharset()), n.a());
		} catch (IOException ignored) {
		}

		// An empty config is returned when neither file nor asset exists.
		return k.a();
	}


	/**
	 * Resolves includes inside a scheme through loadConfig, so included files follow the same
	 * external-then-asset lookup.
	 */
	static final class ContextResolver implements e {
		private Context context;

		ContextResolver(Context context) {
			this.context = context;
		}

		@Override
		public final e a(e resolver) {
			return this;
		}


		@Override
		public final l a(d configuration, String file) {
			return loadConfig(context, file).a();
		}
	}

}
