/*
 * Stand-in for the in-house framework's service MBean base class: JBoss's ServiceMBeanSupport,
 * whose create/start/stop/destroy call the subclass's createService/startService/stopService/destroyService.
 */
package com.adventnet.service;

public abstract class ServiceMBeanSupport extends org.jboss.system.ServiceMBeanSupport implements ServiceMBean {
}
