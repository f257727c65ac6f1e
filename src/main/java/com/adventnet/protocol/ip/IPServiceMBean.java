/*
 * Management interface adding a file-name setter to the service lifecycle.
 */
package com.adventnet.protocol.ip;

import com.adventnet.service.ServiceMBean;

public interface IPServiceMBean extends ServiceMBean {
    void setFileName(String fileName);
}
