/*
 * Maps file-size thresholds in MB to upload block sizes in bytes. CommonUtils.getFileBlockSize
 * tests the thresholds in order, first DEFAULT and then _1024.
 */
package com.drarara.cmskit.type;

/**
 * 分片文件大小类型
 *
 */
public enum BlockSizeType {

    /**
     * 小于400M分块512kb
     */
    DEFAULT(400, 512 * 1024L, "小于400M分块512kb"),

    /**
     * 大于400M分块1M
     */
    _1024(1024, 1024 * 1024L, "大于400M分块1M"),

    /**
     * The size 2048 is never compared; _2048 is simply the fallback for files of 1024 MB and up.
     */
    _2048(2048, 2048 * 1024L, "大于1024M分块2M");

    public int size;
    public long blockSize;
    public String desc;

    BlockSizeType(int size, long blockSize, String desc) {
        this.size = size;
        this.blockSize = blockSize;
        this.desc = desc;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public String getDesc() {
        return desc;
    }

    public int getSize() {
        return size;
    }
}
