package renrovik.commons.text;

import android.text.GetChars;

public class CharSequenceUtils {
  /**
   * One shared scratch buffer, guarded by the class lock. obtainChars hands it out exclusively and
   * releaseChars puts it back.
   */
  private static String[] stringCache = new String[0];
  private static char[] charCache = null;

  // Prevent instantiation
  private CharSequenceUtils() {
  }

  public static int getPrecedingBoundary(CharSequence text, int offset) {
    // Offsets 0 and 1 always map to 0. For text other than RenrovikSpannable the offset is
    // returned unchanged.
    if (offset == 0) {
      return 0;
    }
    if (offset == 1) {
      return 0;
    }
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      return spannable.getCharBoundary(offset, -1 /* back */);
    }
    return offset;
  }

  /**
   * Copies the specified range of the specified sequence into a new String.
   */
  public static String subSequenceToString(CharSequence cs, int start, int end) {
    if (cs instanceof String) {
      return ((String) cs).substring(start, end);
    }
    if (cs instanceof StringBuilder) {
      return ((StringBuilder) cs).substring(start, end);
    }
    if (cs instanceof StringBuffer) {
      return ((StringBuffer) cs).substring(start, end);
    }
    int len = end - start;
    // The buffer may be longer than len, so only the first len chars are used.
    char[] chars = obtainChars(len);
    copyChars(cs, start, end, chars, 0);
    String result = new String(chars, 0, len);
    releaseChars(chars);
    return result;
  }

  /**
   * Like {@link System#arraycopy} but takes a {@link CharSequence}
   * as source param.
   */
  public static void copyChars(CharSequence src, int srcBegin, int srcEnd, char[] dst,
                               int dstBegin) {
    Class c = src.getClass();
    if (c == String.class) {
      ((String) src).getChars(srcBegin, srcEnd, dst, dstBegin);
    } else if (c == StringBuffer.class) {
      ((StringBuffer) src).getChars(srcBegin, srcEnd, dst, dstBegin);
    } else if (c == StringBuilder.class) {
      ((StringBuilder) src).getChars(srcBegin, srcEnd, dst, dstBegin);
    } else if (src instanceof GetChars) {
      ((GetChars) src).getChars(srcBegin, srcEnd, dst, dstBegin);
    } else {
      // This is the fallback for other sequences: copy char by char via charAt.
      for (int i = srcBegin, j = dstBegin; i < srcEnd; ) {
        dst[j++] = src.charAt(i++);
      }
    }
  }

  static void releaseChars(char[] buffer) {
    // Large buffers are not kept for reuse
    if (buffer.length > 1000) return;
    synchronized (CharSequenceUtils.class) {
      charCache = buffer;
    }
  }


  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  /**
   * Compares a region of a sequence with the start of another sequence.
   *
   * @param cs     character in this sequence
   * @param start  start of the region
   * @param data   the characters to match in the region
   * @param length length of the region
   * @return true if the two regions match. The comparison is case sensitive
   */
  public static boolean regionMatches(final CharSequence cs, final int start, final CharSequence data, final int length) {

    // One buffer holds both regions: cs goes in [0, length) and data in [length, 2*length).
    char[] chars = obtainChars(length * 2);

    boolean result = true;
    copyChars(cs, start, start + length, chars, 0);
    copyChars(data, 0, length, chars, length);

    for (int index = 0; index < length && result; index++) {
      if (chars[index] != chars[length + index]) {
        result = false;
      }
    }
    releaseChars(chars);
    return result;
  }

  static char[] obtainChars(int length) {
    char[] buffer;
    synchronized (CharSequenceUtils.class) {
      buffer = charCache;
      // The cache is cleared while the buffer is in use, so two callers never share it.
      charCache = null;
    }
    return buffer == null || buffer.length < length ?
            new char[ArrayUtils.idealCharArraySize(length)] : buffer;
  }

  public static int getFollowingBoundary(CharSequence text, int offset) {
    int len = text.length();
    // At the end or one before it, the result is len. Other texts return the offset unchanged.
    if (offset == len) {
      return len;
    }
    if (offset == len - 1) {
      return len;
    }
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      return spannable.getCharBoundary(offset, 1 /* front */);
    }
    return offset;
  }

  /**
   * The flag values match the cap-mode bits of android.text.InputType. The result says which
   * capitalization applies at start, and a negative start gives 0.
   */
  public static int getCapsMode(CharSequence text, int start, int reqModes) {
    final int CAP_CHARACTERS = 0x1000;
    final int CAP_WORDS = 0x2000;
    final int CAP_SENTENCES = 0x4000;
    int flags = 0;
    if (start < 0) {
      return 0;
    }
    if ((reqModes & CAP_CHARACTERS) != 0) {
      flags = CAP_CHARACTERS;
    }

    if ((reqModes & (CAP_WORDS | CAP_SENTENCES)) == 0) {
      return flags;
    }
    // Skip quotes and opening punctuation before the offset
    int len = start;
    while (len > 0) {
      char ch = text.charAt(len - 1);
      if (ch != '"' && ch != '\'' && Character.getType(ch) != Character.START_PUNCTUATION) {
        break;
      }
      --len;
    }
    // Skip spaces and tabs before that
    int nspaces = len;
    while (nspaces > 0) {
      char ch = text.charAt(nspaces - 1);
      if (ch != ' ' && ch != '\t') {
        break;
      }
      --nspaces;
    }
    // At the start of the text, or right after a newline, both words and sentences are
    // capitalized.
    if (nspaces != 0 && text.charAt(nspaces - 1) != '\n') {
      if ((reqModes & CAP_SENTENCES) == 0) {
        // For words only, capitalize when spaces or tabs come before the quotes.
        return len != nspaces ?
                flags | CAP_WORDS : flags;
      }

      if (len == nspaces) {
        return flags;
      }
      int i = nspaces;
      while (i > 0) {
        char ch = text.charAt(i - 1);
        if (ch != '"' && ch != '\'' && Character.getType(ch) != Character.END_PUNCTUATION) {
          break;
        }
        --i;
      }
      if (i > 0) {
        final char ch = text.charAt(i - 1);
        if (ch == '.' || ch == '?' || ch == '!') {
          if (ch == '.') {
            // A '.' that follows letters preceded by another '.' is taken
            // as part of an abbreviation and does not end the sentence
            i -= 2;
            while (i >= 0) {
              final char ch1 = text.charAt(i);
              if (ch1 == '.') {
                return flags;
              }
              if (!Character.isLetter(ch1)) {
                break;
              }
              --i;
            }
          }
          return flags | CAP_SENTENCES;
        }
      }
    } else {
      return flags | CAP_WORDS | (reqModes & CAP_SENTENCES);
    }
    return flags;
  }
}
