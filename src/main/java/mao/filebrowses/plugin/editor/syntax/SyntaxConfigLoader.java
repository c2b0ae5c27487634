/*
 * Loads HOCON syntax configuration for the editor. A file under "te/syntax" in external storage
 * takes precedence over the same name under the app's "syntax/" assets. loadScheme also layers a
 * scheme over "default-scheme.conf" with folding switched on. It installs ContextResolver so that
 * include directives inside a scheme go through the same external-then-asset lookup.
 */
package mao.filebrowses.plugin.editor.syntax;

import android.content.Context;
import android.os.Environment;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigIncludeContext;
import com.typesafe.config.ConfigIncluder;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigValueFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

final class SyntaxConfigLoader {

	/**
	 * Root of the user-editable configuration, fixed once when the class loads.
	 */
	private static final File baseDir;

	static {
		baseDir = new File(Environment.getExternalStorageDirectory(), "te");
	}

	static Config loadPatterns(Context context) {
		return loadConfig(context, "patterns.conf").resolve();
	}

	/**
	 * An external scheme file is returned as parsed, without the default-scheme fallback that
	 * bundled assets get.
	 */
	static Config loadScheme(Context context, String file) {
		ConfigParseOptions options =
				ConfigParseOptions.defaults().setIncluder(
				new ContextResolver(context));
		// a file in external storage overrides the bundled asset
		File externalFile = new File(new File(baseDir, "syntax"), file);
		if (externalFile.exists()) {
			return ConfigFactory.parseFile(externalFile, options);
		}

		// The two fold values are forced to "1" on top of whatever the default scheme sets, so
		// they win over that file.
		Config defaultScheme =
				loadConfig(context, "default-scheme.conf")
						.withValue("fold.enable", ConfigValueFactory.fromAnyRef("1"))
						.withValue("fold.comment", ConfigValueFactory.fromAnyRef("1"));

		String filePath = "syntax/" + file;
		try (InputStream in = context.getAssets().open(filePath)) {
			return ConfigFactory.parseReader(new InputStreamReader(in, Charset.defaultCharset()), options)
					.withFallback(defaultScheme);
		} catch (IOException ignored) {
		}
		// Reached when the named asset cannot be opened, so the caller still gets the defaults.
		return defaultScheme;
	}

	private static Config loadConfig(Context context, String file) {
		File externalFile = new File(new File(baseDir, "syntax"), file);
		if (externalFile.exists()) {
			return ConfigFactory.parseFile(externalFile, ConfigParseOptions.defaults());
		}

		String filePath = "syntax/" + file;

		try (InputStream in = context.getAssets().open(filePath)) {
			return ConfigFactory.parseReader(new InputStreamReader(in, Charset.defaultCharset()), ConfigParseOptions.defaults());
		} catch (IOException ignored) {
		}

		// Neither source exists, so the result is empty rather than an exception; callers detect
		// this with isEmpty.
		return ConfigFactory.empty();
	}


	/**
	 * Redirects HOCON include statements to loadConfig, so an included name is looked up like any
	 * other syntax file.
	 */
	static final class ContextResolver implements ConfigIncluder {
		private Context context;

		ContextResolver(Context context) {
			this.context = context;
		}

		@Override
		public final ConfigIncluder withFallback(ConfigIncluder resolver) {
			// Any fallback includer is discarded, so every include goes through this resolver.
			return this;
		}


		@Override
		public final ConfigObject include(ConfigIncludeContext configuration, String file) {
			return loadConfig(context, file).root();
		}
	}

}
