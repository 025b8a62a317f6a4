/*
 * Units for FileUtils.byte2Size, where BYTE returns the count unchanged.
 */
package com.drarara.cmskit.util;

public class ConstUtils {

    public enum MemoryUnit {
        BYTE, KB, MB, GB
    }
}
