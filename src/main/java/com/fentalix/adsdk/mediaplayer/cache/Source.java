/*
 * A readable byte source: opened at an offset, asked for its length, read into buffers, then
 * closed.
 */
package com.fentalix.adsdk.mediaplayer.cache;

public interface Source {

    /**
     * @param offset 偏移量
     */
    void open(long offset) throws ProxyCacheException;

    long length() throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

    /**
     * 关闭源
     */
    void close() throws ProxyCacheException;

}
