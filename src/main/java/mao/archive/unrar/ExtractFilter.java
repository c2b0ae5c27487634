package mao.archive.unrar;

import androidx.annotation.Keep;

/**
 * ExtractFilter is used to determine which files need to be
 * excluded when extracting.
 */
@Keep
public interface ExtractFilter {
    /**
     * @param entry information about the file.
     * @return whether it's accepted. The file will be excluded if it returns false.
     */
    boolean accept(RarEntry entry);
}
