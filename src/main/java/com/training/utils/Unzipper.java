/*
 * Extracts every entry of a zip file into a target folder, then deletes the zip. Entries are read
 * in order from one ZipInputStream. Directory entries create folders, file entries are copied
 * through a 1024-byte buffer, and isInsideDir checks each resolved path first. The zip is deleted
 * only when the whole loop finishes, since any exception leaves unzip before that point.
 */
package com.training.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    private static final int BUFFER_SIZE = 1024;

    public static void unzip(String zipFilePath, String unzipFolderPath) throws Exception {
        createIfNotExistDir(unzipFolderPath);

        FileInputStream fin = new FileInputStream(zipFilePath);
        ZipInputStream zin = new ZipInputStream(fin);
        ZipEntry ze;

        while ((ze = zin.getNextEntry()) != null) {
            if (ze.isDirectory()) {
                File dir = new File(unzipFolderPath + "/" + ze.getName());
                if (isInsideDir(dir, unzipFolderPath)) {
                    createIfNotExistDir(unzipFolderPath + "/" + ze.getName());
                }
            } else {
                File outFile = new File(unzipFolderPath + "/" + ze.getName());
                // entries pointing outside the target folder are skipped
                if (!isInsideDir(outFile, unzipFolderPath)) {
                    continue;
                }
                // A file entry may come before any entry for its folder, so parent folders are
                // created first.
                createIfNotExistDir(outFile.getParentFile().getPath());

                FileOutputStream fout = new FileOutputStream(outFile);

                byte buffer[] = new byte[BUFFER_SIZE];
                int count = 0;

                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((count = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    fout.write(buffer, 0, count);
                }

                zin.closeEntry();
                fout.close();
            }
        }

        zin.close();

        File zipFile = new File(zipFilePath);
        zipFile.delete();
    }

    private static boolean isInsideDir(File file, String dir) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison. The trailing
        // separator stops a sibling such as /data/out2 from matching /data/out.
        String dirPath = new File(dir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private static void createIfNotExistDir(String path) {
        File f = new File(path);

        if(! f.exists() || ! f.isDirectory()) {
            f.mkdirs();
        }
    }
}
