// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.Collection;
import java.util.Collections;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

/**
 * Read-only JMX view of a probe; with no probe it only broadcasts the factory's notifications.
 * Numbers are shown as they are, other values as text.
 */
class MadMBean extends NotificationBroadcasterSupport implements DynamicMBean {
    private final Probe _probe;

    MadMBean(Probe probe) {
        _probe = probe;
    }

    @Override
    public Object getAttribute(String name) throws AttributeNotFoundException {
        com.belberen.mad.client.Attribute attribute = _probe == null ? null : _probe.getAttribute(name);
        if (attribute == null) {
            throw new AttributeNotFoundException(name);
        }
        Object value = attribute.getValue();
        return value == null || value instanceof Number ? value : String.valueOf(value);
    }

    @Override
    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            }
            catch (AttributeNotFoundException e) {
                // left out, as the JMX contract says
            }
        }
        return list;
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }

    @Override
    public Object invoke(String action, Object[] params, String[] signature) throws ReflectionException {
        throw new ReflectionException(new NoSuchMethodException(action));
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        Collection<com.belberen.mad.client.Attribute> attributes =
                _probe == null ? Collections.emptyList() : _probe.getAttributes();
        MBeanAttributeInfo[] infos = attributes.stream()
                .map(a -> new MBeanAttributeInfo(a.getName(),
                        a.getType() == AttributeType.NUMERIC ? Number.class.getName() : String.class.getName(),
                        a.getName(), true, false, false))
                .toArray(MBeanAttributeInfo[]::new);
        return new MBeanInfo(getClass().getName(), "MAD probe", infos, null, null, getNotificationInfo());
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return _probe != null ? new MBeanNotificationInfo[0] : new MBeanNotificationInfo[] {
            new MBeanNotificationInfo(new String[0], Notification.class.getName(), "MAD notifications") };
    }
}
