/*
 * Stores one cached download in a single file accessed through a RandomAccessFile. The constructor
 * opens the final file read-only if it exists, or else the part file read-write. append writes at
 * the end, read seeks to any offset, and available is the current length. complete closes the part
 * file, renames it to the final name and reopens it read-only, which is the state isCompleted
 * checks. All public methods are synchronized on the instance.
 */
package com.fentalix.adsdk.mediaplayer.cache;

import com.fentalix.adsdk.mediaplayer.cache.file.DiskUsage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A Cache kept in one file. While it is filled the data sits in a part file, the final name plus
 * ".download"; complete() renames it, so only a file under the final name is whole.
 */
public class FileCache implements Cache {

    private static final String PART_SUFFIX = ".download";

    private final File completeFile;
    private final DiskUsage diskUsage;
    private File file;
    private RandomAccessFile data;

    public FileCache(File completeFile, DiskUsage diskUsage) throws ProxyCacheException {
        this.completeFile = completeFile;
        this.diskUsage = diskUsage;
        // Creates the cache directory on first use. An existing part file is opened as it is,
        // without truncation, so appends continue after its bytes.
        completeFile.getParentFile().mkdirs();
        boolean completed = completeFile.exists();
        file = completed ? completeFile : new File(completeFile.getPath() + PART_SUFFIX);
        data = openFile(completed ? "r" : "rw");
    }

    private RandomAccessFile openFile(String mode) throws ProxyCacheException {
        try {
            RandomAccessFile opened = new RandomAccessFile(file, mode);
            // Each open marks the file as used in diskUsage.
            diskUsage.touch(file);
            return opened;
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot open cache file " + file, e);
        }
    }

    @Override
    public synchronized long available() throws ProxyCacheException {
        try {
            return data.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot read cache file " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            data.seek(offset);
            return data.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot read cache file " + file, e);
        }
    }

    @Override
    public synchronized void append(byte[] bytes, int length) throws ProxyCacheException {
        if (isCompleted()) {
            throw new ProxyCacheException("Cache file " + file + " is complete");
        }
        try {
            // Seeking to the length each time keeps appends at the end, even after a read has
            // moved the file pointer.
            data.seek(data.length());
            data.write(bytes, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot write cache file " + file, e);
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException {
        try {
            data.close();
        } catch (IOException e) {
            throw new ProxyCacheException("Cannot close cache file " + file, e);
        }
    }

    @Override
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        close();
        // renameTo reports failure by returning false rather than throwing, so the check turns it
        // into an exception; the part file is closed before the rename.
        if (!file.renameTo(completeFile)) {
            throw new ProxyCacheException("Cannot rename " + file + " to " + completeFile);
        }
        file = completeFile;
        data = openFile("r");
    }

    @Override
    public synchronized boolean isCompleted() {
        return file.equals(completeFile);
    }
}
