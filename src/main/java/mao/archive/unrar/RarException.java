package mao.archive.unrar;

import androidx.annotation.Keep;

import java.io.IOException;

/**
 * This exception will be thrown when a rar operation fails.
 */
@Keep
public class RarException extends IOException {

    /**
     * This creates an exception with no detail message.
     */
    public RarException() {
    }

    /**
     * The message is passed unchanged to IOException.
     */
    public RarException(String message) {
        super(message);
    }
}
