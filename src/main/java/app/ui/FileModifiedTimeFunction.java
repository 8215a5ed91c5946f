/*
 * Returns a file's last-modified time in milliseconds, 0 if the file does not exist, for sorting
 * cache files by age.
 */
package app.ui;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction {
    @Override
    public long applyAsLong(Object file) {
        return ((File) file).lastModified();
    }
}
