/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the file-name helper MovieInfoActivity calls before queueing a download.
 */
package com.mozillaonline.providers.downloads;

import java.io.File;

public class Helpers {

    /** How many numbered names are tried before giving up. */
    private static final int MAX_ATTEMPTS = 1000;

    private Helpers() {
    }

    /**
     * Returns filename + extension if no such file exists, else the first free
     * filename + "-" + n + extension (n = 1, 2, ...).
     *
     * @param destination  where the caller stores the file; this stand-in only knows paths the
     *                     caller names, so the value does not change the result
     * @param recoveryDir  whether the file goes to a recovery directory; not used for caller-named
     *                     paths either
     * @throws GenerateSaveFileError when no free name is found
     */
    public static String chooseUniqueFilename(int destination, String filename, String extension,
                                              boolean recoveryDir) throws GenerateSaveFileError {
        String candidate = filename + extension;
        if (!new File(candidate).exists()) {
            return candidate;
        }
        // Numbers here run 1, 2, 3 in order; the library instead adds random, growing steps to the
        // number after the dash.
        for (int n = 1; n <= MAX_ATTEMPTS; n++) {
            candidate = filename + "-" + n + extension;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
        throw new GenerateSaveFileError("no free file name for " + filename + extension);
    }

    /**
     * No file name could be chosen for a download.
     */
    public static class GenerateSaveFileError extends Exception {
        public GenerateSaveFileError(String message) {
            super(message);
        }
    }
}
