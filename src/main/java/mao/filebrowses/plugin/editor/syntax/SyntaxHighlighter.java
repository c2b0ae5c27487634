package mao.filebrowses.plugin.editor.syntax;

import android.content.Context;
import android.graphics.Color;
import android.jscintilla.Renrovik;

import com.e.a.a.k;
import com.e.a.l;
import com.e.a.t;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import renrovik.commons.text.TextView;

public final class SyntaxHighlighter {

	/**
	 * Returns the value stored under the key, or 3 when the key is absent.
	 */
	private static int getIntProperty(com.e.a.a_2 config, String property) {
		if (config.a(property)) {
			return config.b(property);
		}
		return 3;
	}

	private static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	/**
	 * Parses "#RRGGBB" or "#AARRGGBB" by dropping the first character and reading the rest as hex;
	 * unparsable input leaves 0, which then becomes opaque black.
	 */
	private static int parseColor(String value) {
		int ret = 0;
		try {
			// Parsing through long lets eight hex digits above 7FFFFFFF fit; the cast keeps the
			// low 32 bits as an ARGB int.
			ret = (int) Long.parseLong(value.substring(1, value.length()), 16);
		} catch (NumberFormatException ignored) {
		}

		// a color given without alpha is made fully opaque
		if (Color.alpha(ret) == 0) {
			// ORs in an alpha of 0xFF, so "#FF0000" gives 0xFFFF0000; a color given with alpha 00
			// also ends up opaque.
			ret = -16777216 | ret;
		}

		return ret;
	}

	/**
	 * Property keys copied to the lexer when the config defines them; keys not listed here are
	 * never passed on.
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
	 * Applies each known attribute of one style entry to the given style number; unknown attribute
	 * names are skipped, and a value of the wrong type throws ClassCastException.
	 */
	private static void applyStyle(long p, int type, l style) {
		for (Map.Entry<String, t> entry : style.entrySet()) {

			switch (entry.getKey()) {
			case "size": {
				Renrovik.j(p, type, ((Number) entry.getValue().d()).intValue());
				break;
			}
			case "font": {
				Renrovik.a(p, type, (String) entry.getValue().d());
				break;
			}
			case "fore": {
				Renrovik.h(p, type, parseColor((String) entry.getValue().d()));
				break;
			}
			case "back": {
				Renrovik.i(p, type, parseColor((String) entry.getValue().d()));
				break;
			}
			case "italics": {
				Renrovik.b(p, type, ((Boolean) entry.getValue().d()).booleanValue());
				break;
			}
			case "bold": {
				Renrovik.a(p, type, ((Boolean) entry.getValue().d()).booleanValue());
				break;
			}
			case "weight": {
				Renrovik.l(p, type, ((Number) entry.getValue().d()).intValue());
				break;
			}
			case "underlined": {
				Renrovik.d(p, type, ((Boolean) entry.getValue().d()).booleanValue());
				break;
			}
			case "caseforce": {
				Renrovik.k(p, type, ((Number) entry.getValue().d()).intValue());
				break;
			}
			case "visible": {
				Renrovik.e(p, type, ((Boolean) entry.getValue().d()).booleanValue());
				break;
			}
			case "eolfilled": {
				Renrovik.c(p, type, ((Boolean) entry.getValue().d()).booleanValue());
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The default style is set first so that the per-language styles applied after it take
	 * precedence.
	 */
	private static void applyDefaultStyle(long p, com.e.a.a_2 config, String lang) {
		// style 32 is the default style, applied before the numbered ones
		int defaultStyle = 32;
		applyStyle(p, defaultStyle, config.d(format("style.default.%d", defaultStyle)));
		applyStyles(p, config, lang);
	}

	/**
	 * Sets the lexer named by the "lexer" entry, then the keyword lists, lexer properties, idle
	 * styling and styles, in that order.
	 */
	private static void applyLexerByLanguage(TextView view, com.e.a.a_2 config, String lang) {
		String ret;

		long p = view.getRenrovik();
		ret = config.c("lexer");

		Renrovik.e(p, ret);


		// Keyword set 0 uses "keywords.<lang>" while sets 1 to 8 use "keywords<N>.<lang>", for
		// example "keywords2.cpp".
		String keywords0Key = "keywords.".concat(String.valueOf(lang));
		if (config.a(keywords0Key)) {
			Renrovik.b(p, 0, config.c(keywords0Key));
		}
		for (int i = 1; i <= 8; i++) {
			String keywordsKeyN = format("keywords%d.%s", i, lang);
			if (config.a(keywordsKeyN)) {
				Renrovik.b(p, i, config.c(keywordsKeyN));
			}
		}


		for (String key : propertyKeys) {
			if (config.a(key)) {
				// The config key "fold.enable" is passed to the lexer under the property name
				// "fold".
				if ("fold.enable".equals(key)) {
					Renrovik.a(p, "fold", config.c(key));
				} else {
					Renrovik.a(p, key, config.c(key));
				}
			}
		}


		Renrovik.t(p, getIntProperty(config, "idle.styling"));


		// Styles are looked up with the value of "lexer", not the language name, so style keys
		// read "style.<lexer>.<n>".
		applyDefaultStyle(p, config, ret);
	}

	/**
	 * Applies the lexer registered for the given language name; returns "text" when the patterns
	 * define no lexer for it, otherwise the name passed in.
	 */
	public static String applyLexerByName(TextView view, String lang) {
		// Runs before the config is loaded, so it also happens when no lexer is then found.
		Renrovik.i(view.getRenrovik());

		Context context = view.getContext();
		com.e.a.a_2 config = SyntaxConfigLoader.loadPatterns(context);
		// The loaded scheme is checked before the patterns config is used, so a missing language
		// yields an empty config.
		config = loadLexer(context, config, lang)
				.b();

		if (config.c())
			return "text";

		applyLexerByLanguage(view, config, lang);
		return lang;
	}

	private static void applyStyles(long p, com.e.a.a_2 config, String lang) {
		// Style numbers run from 0 to 255; 32 is skipped because it is taken from
		// "style.default.32" instead.
		for (int i = 0; i <= 255; i++) {
			if (i == 32)
				continue;

			String key = format("style.%s.%d", lang, i);
			if (config.a(key)) {
				applyStyle(p, i, config.d(key));
			}
		}
	}


	/**
	 * Both "lexer.<name>.name" and "lexer.<name>.conf" must exist, otherwise an empty config is
	 * returned; the scheme gets "language" and "lexer" entries added.
	 */
	private static com.e.a.a_2 loadLexer(Context context, com.e.a.a_2 config, String name) {
		String key = format("lexer.%s.name", name);
		if (!config.a(key))
			return k.a();
		key = format("lexer.%s.conf", name);

		if (!config.a(key))
			return k.a();


		String lexerName = config
				.c(format("lexer.%s.name", name));
		String confFile = config
				.c(format("lexer.%s.conf", name));

		com.e.a.a_2 cfg = SyntaxConfigLoader.loadScheme(context, confFile)
				.a("language", k.a((Object) name))
				.a("lexer", k.a((Object) lexerName));
		return cfg;
	}


	/**
	 * Picks the language from the first "file.patterns" entry with a ";"-separated suffix that
	 * ends the file name; with no match it falls back to "text".
	 */
	public static String applyLexerForFile(TextView view, String filename) {
		Renrovik.i(view.getRenrovik());

		Context context = view.getContext();
		com.e.a.a_2 config = SyntaxConfigLoader.loadPatterns(context);

		String lang = "text";
		if (config.a("file.patterns")) {
			l tmp = config.d("file.patterns");

			outer:
			for (Map.Entry<String, t> entry : tmp.entrySet()) {
				String[] pattern = ((String) entry.getValue().d()).split(";");
				for (String p : pattern) {
					// A plain suffix test, so ".c" also matches "file.abc" and order of entries
					// decides ties.
					if (filename.endsWith(p)) {
						lang = entry.getKey();
						break outer;
					}
				}
			}
			config = loadLexer(context, config, lang);
		} else {
			config = k.a();
		}
		config = config.b();

		if (config.c())
			return "text";

		// The language is read back from the scheme's "language" entry.
		lang = config.c("language");
		applyLexerByLanguage(view, config, lang);


		return lang;
	}

	public static ArrayList<String> getFilePatternNames(Context context) {
		ArrayList<String> ret = new ArrayList<>();
		com.e.a.a_2 config = SyntaxConfigLoader.loadPatterns(context);
		if (config.a("file.patterns")) {
			l tmp = config.d("file.patterns");

			for (Map.Entry<String, t> entry : tmp.entrySet()) {
				ret.add(entry.getKey());
			}
		}
		return ret;
	}


}
