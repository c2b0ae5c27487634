/*
 * Configures a native editor lexer and its styles from HOCON configuration. A language is chosen
 * by name or by matching the file name against the suffix lists in "file.patterns". loadLexer then
 * uses the patterns config to find that language's lexer id and scheme file. The resolved scheme
 * drives applyLexerByLanguage, which sets the lexer, keyword lists, properties and idle styling,
 * then style 32, then the other styles 0–255. applyLexerByName and applyLexerForFile clear all
 * styles first and return "text" when no scheme is found.
 */
package mao.filebrowses.plugin.editor.syntax;

import android.content.Context;
import android.graphics.Color;
import android.jscintilla.Renrovik;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigValue;
import com.typesafe.config.ConfigValueFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import renrovik.commons.text.TextView;

public final class SyntaxHighlighter {

	/**
	 * Falls back to 3 when the path is absent; it is used for "idle.styling".
	 */
	private static int getIntProperty(Config config, String property) {
		if (config.hasPath(property)) {
			return config.getInt(property);
		}
		return 3;
	}

	private static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	/**
	 * Drops the first character and parses the rest as hex. Long parsing lets eight-digit values
	 * such as "#ff336699" exceed Integer.MAX_VALUE; the int cast then keeps the low 32 bits.
	 * "#336699" parses to 0x336699, whose alpha is 0, so it becomes 0xff336699. An unparseable
	 * value leaves 0, which becomes opaque black.
	 */
	private static int parseColor(String value) {
		int color = 0;
		try {
			color = (int) Long.parseLong(value.substring(1, value.length()), 16);
		} catch (NumberFormatException ignored) {
		}

		// a color given without alpha is made fully opaque
		if (Color.alpha(color) == 0) {
			color = 0xff000000 | color;
		}

		return color;
	}

	/**
	 * Scheme keys copied to the native lexer as properties when present. "fold.enable" is sent
	 * under the name "fold".
	 */
	static final private String[] propertyKeys = {
			"asp.default.language",
			"fold.enable",
			"fold.abl.comment.multiline",
			"fold.abl.syntax.based",
			"fold.asm.comment.explicit",
			"fold.asm.comment.multiline",
			"fold.asm.explicit.anywhere",
			"fold.asm.explicit.end",
			"fold.asm.explicit.start",
			"fold.asm.syntax.based",
			"fold.at.else",
			"fold.baan.inner.level",
			"fold.baan.keywords.based",
			"fold.baan.sections",
			"fold.baan.syntax.based",
			"fold.basic.comment.explicit",
			"fold.basic.explicit.anywhere",
			"fold.basic.explicit.end",
			"fold.basic.explicit.start",
			"fold.basic.syntax.based",
			"fold.coffeescript.comment",
			"fold.comment",
			"fold.comment.nimrod",
			"fold.comment.yaml",
			"fold.compact",
			"fold.cpp.comment.explicit",
			"fold.cpp.comment.multiline",
			"fold.cpp.explicit.anywhere",
			"fold.cpp.explicit.end",
			"fold.cpp.explicit.start",
			"fold.cpp.preprocessor.at.else",
			"fold.cpp.syntax.based",
			"fold.d.comment.explicit",
			"fold.d.comment.multiline",
			"fold.d.explicit.anywhere",
			"fold.d.explicit.end",
			"fold.d.explicit.start",
			"fold.d.syntax.based",
			"fold.directive",
			"fold.haskell.imports",
			"fold.html",
			"fold.html.preprocessor",
			"fold.hypertext.comment",
			"fold.hypertext.heredoc",
			"fold.perl.at.else",
			"fold.perl.comment.explicit",
			"fold.perl.package",
			"fold.perl.pod",
			"fold.preprocessor",
			"fold.quotes.nimrod",
			"fold.quotes.python",
			"fold.rust.comment.explicit",
			"fold.rust.comment.multiline",
			"fold.rust.explicit.anywhere",
			"fold.rust.explicit.end",
			"fold.rust.explicit.start",
			"fold.rust.syntax.based",
			"fold.sql.at.else",
			"fold.sql.only.begin",
			"fold.verilog.flags",
			"html.tags.case.sensitive",
			"lexer.asm.comment.delimiter",
			"lexer.baan.styling.within.preprocessor",
			"lexer.caml.magic",
			"lexer.cpp.allow.dollars",
			"lexer.cpp.backquoted.strings",
			"lexer.cpp.escape.sequence",
			"lexer.cpp.hashquoted.strings",
			"lexer.cpp.track.preprocessor",
			"lexer.cpp.triplequoted.strings",
			"lexer.cpp.update.preprocessor",
			"lexer.cpp.verbatim.strings.allow.escapes",
			"lexer.css.hss.language",
			"lexer.css.less.language",
			"lexer.css.scss.language",
			"lexer.d.fold.at.else",
			"lexer.errorlist.escape.sequences",
			"lexer.errorlist.value.separate",
			"lexer.flagship.styling.within.preprocessor",
			"lexer.haskell.allow.hash",
			"lexer.haskell.allow.questionmark",
			"lexer.haskell.allow.quotes",
			"lexer.haskell.cpp",
			"lexer.haskell.import.safe",
			"lexer.html.django",
			"lexer.html.mako",
			"lexer.json.allow.comments",
			"lexer.json.escape.sequence",
			"lexer.metapost.comment.process",
			"lexer.metapost.interface.default",
			"lexer.pascal.smart.highlighting",
			"lexer.props.allow.initial.spaces",
			"lexer.python.keywords2.no.sub.identifiers",
			"lexer.python.literals.binary",
			"lexer.python.strings.b",
			"lexer.python.strings.f",
			"lexer.python.strings.over.newline",
			"lexer.python.strings.u",
			"lexer.python.unicode.identifiers",
			"lexer.rust.fold.at.else",
			"lexer.sql.allow.dotted.word",
			"lexer.sql.backticks.identifier",
			"lexer.sql.numbersign.comment",
			"lexer.tex.auto.if",
			"lexer.tex.comment.process",
			"lexer.tex.interface.default",
			"lexer.tex.use.keywords",
			"lexer.verilog.allupperkeywords",
			"lexer.verilog.fold.preprocessor.else",
			"lexer.verilog.portstyling",
			"lexer.verilog.track.preprocessor",
			"lexer.verilog.update.preprocessor",
			"lexer.xml.allow.scripts",
			"nsis.ignorecase",
			"nsis.uservars",
			"ps.level",
			"sql.backslash.escapes",
			"styling.within.preprocessor",
			"tab.timmy.whinge.level"
	};


	/**
	 * Each recognised attribute maps to one native style setter, and unknown keys are ignored.
	 * Values must be a Number, String or Boolean as the matching cast expects, otherwise a
	 * ClassCastException is thrown.
	 */
	private static void applyStyle(long handle, int style, ConfigObject attributes) {
		for (Map.Entry<String, ConfigValue> entry : attributes.entrySet()) {

			switch (entry.getKey()) {
			case "size": {
				Renrovik.styleSetSize(handle, style, ((Number) entry.getValue().unwrapped()).intValue());
				break;
			}
			case "font": {
				Renrovik.styleSetFont(handle, style, (String) entry.getValue().unwrapped());
				break;
			}
			case "fore": {
				Renrovik.styleSetFore(handle, style, parseColor((String) entry.getValue().unwrapped()));
				break;
			}
			case "back": {
				Renrovik.styleSetBack(handle, style, parseColor((String) entry.getValue().unwrapped()));
				break;
			}
			case "italics": {
				Renrovik.styleSetItalic(handle, style, ((Boolean) entry.getValue().unwrapped()).booleanValue());
				break;
			}
			case "bold": {
				Renrovik.styleSetBold(handle, style, ((Boolean) entry.getValue().unwrapped()).booleanValue());
				break;
			}
			case "weight": {
				Renrovik.styleSetWeight(handle, style, ((Number) entry.getValue().unwrapped()).intValue());
				break;
			}
			case "underlined": {
				Renrovik.styleSetUnderline(handle, style, ((Boolean) entry.getValue().unwrapped()).booleanValue());
				break;
			}
			case "caseforce": {
				Renrovik.styleSetCase(handle, style, ((Number) entry.getValue().unwrapped()).intValue());
				break;
			}
			case "visible": {
				Renrovik.styleSetVisible(handle, style, ((Boolean) entry.getValue().unwrapped()).booleanValue());
				break;
			}
			case "eolfilled": {
				Renrovik.styleSetEolFilled(handle, style, ((Boolean) entry.getValue().unwrapped()).booleanValue());
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The scheme must contain "style.default.32", since getObject throws when the path is missing.
	 */
	private static void applyDefaultStyle(long handle, Config config, String lang) {
		// style 32 is the default style, applied before the numbered ones
		int defaultStyle = 32;
		applyStyle(handle, defaultStyle, config.getObject(format("style.default.%d", defaultStyle)));
		applyStyles(handle, config, lang);
	}

	private static void applyLexerByLanguage(TextView view, Config config, String lang) {
		String lexer;

		long handle = view.getNativeHandle();
		// "lexer" is the native lexer id injected by loadLexer, not the language name.
		lexer = config.getString("lexer");

		Renrovik.setLexerLanguage(handle, lexer);


		// Set 0 reads "keywords.<lang>", and sets 1 to 8 read "keywords<n>.<lang>"; for lang
		// "python" and i = 2, the key is "keywords2.python".
		String keywords0Key = "keywords.".concat(String.valueOf(lang));
		if (config.hasPath(keywords0Key)) {
			Renrovik.setKeyWords(handle, 0, config.getString(keywords0Key));
		}
		for (int i = 1; i <= 8; i++) {
			String keywordsKeyN = format("keywords%d.%s", i, lang);
			if (config.hasPath(keywordsKeyN)) {
				Renrovik.setKeyWords(handle, i, config.getString(keywordsKeyN));
			}
		}


		for (String key : propertyKeys) {
			if (config.hasPath(key)) {
				if ("fold.enable".equals(key)) {
					Renrovik.setProperty(handle, "fold", config.getString(key));
				} else {
					Renrovik.setProperty(handle, key, config.getString(key));
				}
			}
		}


		// Uses 3 when the scheme has no "idle.styling".
		Renrovik.setIdleStyling(handle, getIntProperty(config, "idle.styling"));


		// Style keys are looked up by lexer id, while keyword keys above use the language name.
		applyDefaultStyle(handle, config, lexer);
	}

	/**
	 * Styles are cleared before loading, so a failed lookup still leaves no styles from the
	 * previous lexer. The scheme is resolved after loadLexer so that its substitutions can refer
	 * to the injected "language" and "lexer" values.
	 */
	public static String applyLexerByName(TextView view, String lang) {
		Renrovik.styleClearAll(view.getNativeHandle());

		Context context = view.getContext();
		Config config = SyntaxConfigLoader.loadPatterns(context);
		config = loadLexer(context, config, lang)
				.resolve();

		if (config.isEmpty())
			return "text";

		applyLexerByLanguage(view, config, lang);
		return lang;
	}

	private static void applyStyles(long handle, Config config, String lang) {
		// Style 32 was already applied by applyDefaultStyle and is skipped here.
		for (int i = 0; i <= 255; i++) {
			if (i == 32)
				continue;

			String key = format("style.%s.%d", lang, i);
			if (config.hasPath(key)) {
				applyStyle(handle, i, config.getObject(key));
			}
		}
	}


	/**
	 * Both "lexer.<name>.name" and "lexer.<name>.conf" must exist in the patterns config;
	 * otherwise an empty config signals that the language is unknown. For name "java", the scheme
	 * file comes from "lexer.java.conf", and the result gains "language" = "java" and "lexer" =
	 * the value of "lexer.java.name".
	 */
	private static Config loadLexer(Context context, Config config, String name) {
		String key = format("lexer.%s.name", name);
		if (!config.hasPath(key))
			return ConfigFactory.empty();
		key = format("lexer.%s.conf", name);

		if (!config.hasPath(key))
			return ConfigFactory.empty();


		String lexerName = config
				.getString(format("lexer.%s.name", name));
		String confFile = config
				.getString(format("lexer.%s.conf", name));

		return SyntaxConfigLoader.loadScheme(context, confFile)
				.withValue("language", ConfigValueFactory.fromAnyRef(name))
				.withValue("lexer", ConfigValueFactory.fromAnyRef(lexerName));
	}


	/**
	 * Returns the language that was applied, or "text" when nothing matched or no scheme was
	 * found.
	 */
	public static String applyLexerForFile(TextView view, String filename) {
		Renrovik.styleClearAll(view.getNativeHandle());

		Context context = view.getContext();
		Config config = SyntaxConfigLoader.loadPatterns(context);

		String lang = "text";
		if (config.hasPath("file.patterns")) {
			ConfigObject patterns = config.getObject("file.patterns");

			outer:
			for (Map.Entry<String, ConfigValue> entry : patterns.entrySet()) {
				// Suffixes are separated by ';' and matched case-sensitively with endsWith, so
				// ".py;.pyw" matches "a.pyw". An empty suffix, such as one produced by a leading
				// ';', matches every file name.
				String[] suffixes = ((String) entry.getValue().unwrapped()).split(";");
				for (String suffix : suffixes) {
					if (filename.endsWith(suffix)) {
						lang = entry.getKey();
						break outer;
					}
				}
			}
			// With no match, lang is still "text", so the lookup uses the "lexer.text.*" keys.
			config = loadLexer(context, config, lang);
		} else {
			config = ConfigFactory.empty();
		}
		config = config.resolve();

		if (config.isEmpty())
			return "text";

		// Reads back the name that loadLexer stored, which equals the matched pattern key.
		lang = config.getString("language");
		applyLexerByLanguage(view, config, lang);


		return lang;
	}

	/**
	 * Returns the keys of "file.patterns", or an empty list when that section is missing.
	 */
	public static ArrayList<String> getFilePatternNames(Context context) {
		ArrayList<String> names = new ArrayList<>();
		Config config = SyntaxConfigLoader.loadPatterns(context);
		if (config.hasPath("file.patterns")) {
			ConfigObject patterns = config.getObject("file.patterns");

			for (Map.Entry<String, ConfigValue> entry : patterns.entrySet()) {
				names.add(entry.getKey());
			}
		}
		return names;
	}


}
