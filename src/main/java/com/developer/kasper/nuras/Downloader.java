/*
 * Copies the body of an HTTP response into the file given as directory, reading it 10 KB at a
 * time. A status other than 200 or any exception deletes that file, so nothing partial stays on
 * disk. A connection that was opened is disconnected in finally.
 */
package com.developer.kasper.nuras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pobiera plik spod podanego adresu do podanego pliku; wywoływana z wątku serwisu.
 */
public class Downloader {

    public static void DownloadFile(String fileURL, File directory) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileURL).openConnection();
            // On a non-200 status nothing is read; the target is deleted and the method returns.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                directory.delete();
                return;
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(directory)) {
                byte[] buffer = new byte[10240];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting here removes a file that was cut off mid-copy.
            directory.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
