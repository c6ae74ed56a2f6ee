package com.fentalix.adsdk.mediaplayer.cache;

public interface Cache {

    /**
     * @return length of available cached data
     */
    long available() throws ProxyCacheException;

    /**
     * 从此缓存读取数据
     *
     * @param buffer     缓冲区
     * @param offset     偏移
     * @param length     长度
     * @return 实际读取的长度
     */
    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    /**
     * 增加数据
     *
     * @param data   数据
     * @param length 长度
     */
    void append(byte[] data, int length) throws ProxyCacheException;

    /**
     * 关闭此缓存
     */
    void close() throws ProxyCacheException;

    /**
     * 完成缓存，将文件名改为完整的缓存文件名
     */
    void complete() throws ProxyCacheException;

    boolean isCompleted();
}
