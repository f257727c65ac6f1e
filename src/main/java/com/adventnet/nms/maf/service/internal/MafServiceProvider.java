/*
 * Lifecycle contract MafService uses to start and close its provider.
 */
package com.adventnet.nms.maf.service.internal;

import com.adventnet.nms.maf.MafException;

public interface MafServiceProvider {

    public void start() throws MafException;

    public void close() throws MafException;
}
