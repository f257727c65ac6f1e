package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import java.io.File;

/**
 * Path helpers for the files the converter writes.
 */
public class FileUtility {

    /**
     * The path of {@code path} relative to the folder {@code base}, with {@code baseName} for that
     * folder in front when {@code withBaseName} is set (e.g. "./mibs/A.mib.xml"). A path outside
     * base is given with ".." steps; with no base the path is returned as it is.
     */
    public static String getRelativePath(String base, String path, String baseName, boolean withBaseName) {
        if (base == null) {
            return path;
        }
        String relative = new File(base).getAbsoluteFile().toPath().normalize()
                .relativize(new File(path).getAbsoluteFile().toPath().normalize()).toString();
        return withBaseName ? baseName + File.separator + relative : relative;
    }

    public static String replaceBackSlash(String path) {
        return path == null ? null : path.replace('\\', '/');
    }
}
