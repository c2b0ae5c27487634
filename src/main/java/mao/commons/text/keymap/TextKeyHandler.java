package mao.commons.text.keymap;

/**
 * Capitalization modes of text keys, numbered as android:capitalize.
 */
public final class TextKeyHandler
{
    private TextKeyHandler() {
    }

    /**
     * Constants only. Any new mode must take the number android:capitalize gives it.
     */
    public static final class Capitalize
    {
        public static final int SENTENCES = 1;
        public static final int WORDS = 2;
        public static final int CHARACTERS = 3;

        private Capitalize() {
        }
    }
}
