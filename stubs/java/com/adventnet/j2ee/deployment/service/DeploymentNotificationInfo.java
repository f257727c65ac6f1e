/*
 * Stand-in for the application server's DeploymentNotificationInfo: the payload of a module
 * deployment notice on topic/DeploymentTopic. The URL is the module's root (a folder, ending
 * in "/"), against which getResource resolves a path; it answers null for a file that is absent.
 * A file: resource opens as the server's FileURLConnection.
 */
package com.adventnet.j2ee.deployment.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class DeploymentNotificationInfo implements Serializable {
    private final String applicationName;
    private final String moduleName;
    private final URL url;
    private final boolean failureNotification;
    private final boolean deployed;

    public DeploymentNotificationInfo(String applicationName, String moduleName, URL url,
            boolean failureNotification, boolean deployed) {
        this.applicationName = applicationName;
        this.moduleName = moduleName;
        this.url = url;
        this.failureNotification = failureNotification;
        this.deployed = deployed;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public boolean isFailureNotification() {
        return failureNotification;
    }

    /** The resource at the path in the module (an absolute URL stands for itself), or null when absent. */
    public URL getResource(String path) {
        try {
            URL u = new URL(url, path);
            try (InputStream in = u.openStream()) {
                // the server's file URLs open as its FileURLConnection (getFile), as the listeners expect
                return "file".equals(u.getProtocol()) ? new URL(null, u.toString(), new org.jboss.net.protocol.file.Handler()) : u;
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public String toString() {
        return "module " + moduleName + " of " + applicationName + " at " + url + (failureNotification ? " (failed)" : "")
                + (deployed ? "" : " (undeployed)");
    }
}
