/*
 * Delegates to Apache Commons Lang; whitespace-only text counts as not empty.
 */
package kd.tmc.psd.common.untils;

public class StringUtils {
    public static boolean isNotEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
    }
}
