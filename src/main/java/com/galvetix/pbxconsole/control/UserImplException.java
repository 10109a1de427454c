/*
 * Defines the fault type of the user service. Extending AxisFault makes it a RemoteException, and
 * the static TypeDesc plus the bean serializer and deserializer factories let Axis map it to and
 * from its XML type. It has no fields, so equals treats any two instances alike and hashCode is
 * constant.
 */
package com.galvetix.pbxconsole.control;

import java.io.Serializable;

public class UserImplException  extends org.apache.axis.AxisFault implements Serializable
{

    public UserImplException() {
    }

    private Object __equalsCalc = null;
    /**
     * Any UserImplException equals any other, since there is nothing to compare. __equalsCalc
     * guards against re-entry while a comparison runs, and synchronized keeps that guard per
     * instance.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof UserImplException)) return false;
        UserImplException other = (UserImplException) obj;
        
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true;
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    /**
     * Returns 1 for every instance, consistent with equals treating all instances as equal.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserImplException.class, true);

    static {
        // Binds this class to its XML type name, which the bean serializer and deserializer below
        // use through typeDesc.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://localhost:8080/pbx/services/pal", "UserImplException"));
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Ignores mechType and builds an Axis bean serializer from the shared typeDesc. The
        // deserializer factory below does the same.
        return 
          new org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context)
            throws java.io.IOException {
        // Writes this object as the fault detail under qname, using whatever serializer the
        // context has registered for its type.
        context.serialize(qname, null, this);
    }
}
