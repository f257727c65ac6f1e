/*
 * Stand-in for the in-house framework's service MBean interface: the JBoss service lifecycle
 * (create, start, stop, destroy), which the start takes each product MBean through.
 */
package com.adventnet.service;

public interface ServiceMBean extends org.jboss.system.ServiceMBean {
}
