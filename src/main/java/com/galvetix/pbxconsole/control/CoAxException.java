/*
 * Axis SOAP fault type for the pal service, with no fields of its own. Its static TypeDesc
 * supplies the XML type used by the bean serializer and deserializer it hands out, and
 * writeDetails serializes the fault itself as the detail element.
 */
package com.galvetix.pbxconsole.control;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.SerializationContext;

@SuppressWarnings("serial")
public class CoAxException  extends AxisFault
        implements java.io.Serializable {
    
    private Object __equalsCalc = null;
    /**
     * With no fields to compare, any two instances are equal; __equalsCalc only guards against a
     * re-entrant comparison with the same object.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof CoAxException)) return false;
        CoAxException other = (CoAxException) obj;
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
     * Returns the constant 1, in line with equals treating all instances alike; the flag makes a
     * re-entrant call return 0.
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
            new org.apache.axis.description.TypeDesc(CoAxException.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://localhost:8080/pbx/services/pal", "CoAxException"));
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
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }
    @Override
	public void writeDetails(QName q, SerializationContext context)
			throws IOException {
		context.serialize(q, null,this);
	}
}
