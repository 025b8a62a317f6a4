/*
 * Splits a local file into fixed-size upload blocks stored on disk. getFileBlockSize picks the
 * block size from the file length, and getBlockCount uses it to compute how many blocks there are.
 * getFileBlock then copies the bytes of one block into a file named by makeBlockFile. That file
 * goes in a hidden ".block" folder beside the source file, named after the source with the block
 * index added. Callers must pass getFileBlock the same block size that getBlockCount used, or the
 * block boundaries will not line up.
 */
package com.drarara.cmskit.util;

import com.drarara.cmskit.exception.YcException;
import com.drarara.cmskit.log.LogTool;
import com.drarara.cmskit.type.BlockSizeType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CommonUtils {

    /**
     * This is ceiling division. A 1,048,577-byte file gets 524,288-byte blocks, and (1,048,576 /
     * 524,288) + 1 gives 3. A zero-length or missing file gives (-1 / blockSize) + 1, which is 1.
     */
    public static long getBlockCount(String localUrl) throws YcException {
        File file = new File(localUrl);
        long blockSize = getFileBlockSize(file.length());
        return (file.length() - 1) / blockSize + 1;
    }

    /**
     * 分割文件
     * 获取每个分段的上传文件
     *
     * @param sFile     源文件
     * @param blockSize 分段大小
     * @param index     第几个分段
     * @return 返回分段文件
     */
    public static File getFileBlock(File sFile, long blockSize, long index) throws YcException {
        if (!sFile.exists()) {
            throw new YcException("原文件不存在");
        }
        File newFile;
        RandomAccessFile rFile = null;
        RandomAccessFile wFile = null;
        String filePath = makeBlockFile(sFile, index);
        newFile = new File(filePath);
        // A non-empty block file is returned as it is, without rereading the source, so repeat
        // calls for the same index reuse the first copy.
        if (newFile.exists() && newFile.length() > 0) {
            return newFile;
        }
        try {
            newFile.createNewFile();
        } catch (IOException e) {
            throw new YcException("创建分片文件失败,path:[" + filePath + "]" + e.getMessage(), e);
        }
        if (!newFile.exists()) {
            throw new YcException("分片文件不存在");
        }
        try {
            rFile = new RandomAccessFile(sFile, "r");
            wFile = new RandomAccessFile(newFile, "rw");
            // Index 2 with 512 KB blocks starts at byte 1,048,576.
            long position = index * blockSize;
            rFile.seek(position);
            // The buffer holds one full block, and the int cast holds for block sizes up to 2 MB.
            // The last block may read fewer bytes, and byteCount writes only those.
            byte[] tmp = new byte[(int) blockSize];
            int byteCount = rFile.read(tmp);
            wFile.write(tmp, 0, byteCount);
        } catch (Exception e) {
            // An empty block file left behind here is not treated as cached, because the reuse
            // check needs a length above 0.
            throw new YcException("保存分片文件失败:" + e.getMessage(), e);
        } finally {
            if (rFile != null) {
                IOUtils.close(rFile);
            }
            if (wFile != null) {
                IOUtils.close(wFile);
            }
        }
        return newFile;
    }


    /**
     * The file size is compared in MB. Under 400 MB gives 512 KB blocks, under 1024
     * MB gives 1 MB, and anything larger gives 2 MB.
     */
    public static long getFileBlockSize(long fileSize) {
        // The comparisons are strict, so a file of exactly 400 MB gets 1 MB blocks.
        double fileSizeMb = FileUtils.byte2Size(fileSize, ConstUtils.MemoryUnit.MB);

        if (fileSizeMb < BlockSizeType.DEFAULT.getSize()) {
            return BlockSizeType.DEFAULT.getBlockSize();
        } else if (fileSizeMb < BlockSizeType._1024.getSize()) {
            return BlockSizeType._1024.getBlockSize();
        } else {
            return BlockSizeType._2048.getBlockSize();
        }

    }

    /**
     * 生成每个分段文件的路径
     *
     * @param sourceFile 源文件
     * @param index      第几个分段
     * @return 分段文件路径
     */
    public static String makeBlockFile(File sourceFile, long index) throws YcException {
        if (sourceFile == null || !sourceFile.exists()) {
            throw new YcException("原文件不存在");
        }
        String targetPath;
        String sourceFileAbsolutePath = sourceFile.getAbsolutePath();
        // For a source at the filesystem root, such as "/a.mp4", parentPath is empty and the
        // folder becomes "/.block".
        String parentPath = sourceFileAbsolutePath.substring(0, sourceFileAbsolutePath.lastIndexOf(File.separator));
        String fileName = sourceFile.getName();
        // A file name without a dot gets the index appended at its end.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            dotIndex = fileName.length();
        }
        // "video.mp4" with index 3 becomes "video_3.mp4", and "data" with index 0 becomes
        // "data_0".
        String name = fileName.substring(0, dotIndex) + "_" + index + fileName.substring(dotIndex, fileName.length());

        if (parentPath.endsWith(File.separator)) {
            targetPath = parentPath + ".block";
        } else {
            targetPath = parentPath + File.separator + ".block";
        }
        File file = new File(targetPath);
        // The result of makeDirs is only logged, and the path is returned whether or not the
        // folder was created.
        if (!file.exists() || !file.isDirectory()) {
            boolean makeState = IOUtils.makeDirs(file);
            LogTool.error("创建文件夹:[" + file + "],状态：" + makeState);
        }

        return targetPath + File.separator + name;
    }


    public static boolean replaceFileHeader(String localPath, byte[] bytes) {
        return FileDES.replaceFileHeader(localPath, bytes);
    }

}
