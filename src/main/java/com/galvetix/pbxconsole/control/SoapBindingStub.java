package com.galvetix.pbxconsole.control;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * What the Axis 1.4 client stubs PalSoapBindingStub and UserImplSoapBindingStub share: each
 * operation is sent as an rpc/encoded SOAP 1.1 request (SOAPAction "") named {service namespace}name,
 * its parameters unqualified and typed xsd:string/int/long/boolean or ArrayOf_xsd_string and
 * ArrayOfArrayOf_xsd_string of the service namespace; the answer is converted to the return class;
 * a fault whose detail is the operation's exception is thrown as that exception.
 */
abstract class SoapBindingStub extends org.apache.axis.client.Stub {
    /**
     * The pal namespace. The fault detail types of both stubs are named in it, whatever the stub's
     * own namespace is.
     */
    static final String PAL_NS = "http://localhost:8080/pbx/services/pal";
    static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

    /**
     * One operation: its Axis description and the exception a fault of it is thrown as. The fault
     * comes as {ns}fault, its type named after the exception class in the pal namespace.
     */
    static final class Op<E extends Exception> {
        final OperationDesc desc = new OperationDesc();
        final String ns;
        final Class<E> fault;

        /** params: name and class of each parameter in turn; ret: return class, void.class for none. */
        Op(String ns, Class<E> fault, String name, Class<?> ret, Object... params) {
            this.ns = ns;
            this.fault = fault;
            desc.setName(name);
            // params alternates a name and a class, so its length must be even. A pair in the
            // wrong order throws ClassCastException when the Op is built, which for the stubs'
            // static fields happens at class initialization.
            for (int i = 0; i < params.length; i += 2) {
                Class<?> cls = (Class<?>) params[i + 1];
                // Parameter elements are unqualified, e.g. {""}userId.
                desc.addParameter(new ParameterDesc(new QName("", (String) params[i]), ParameterDesc.IN, xmlType(ns, cls), cls, false, false));
            }
            if (ret == void.class) {
                desc.setReturnType(XMLType.AXIS_VOID);
            } else {
                desc.setReturnType(xmlType(ns, ret));
                desc.setReturnClass(ret);
                // The answer element is the operation name plus "Return", e.g. getPrefixReturn.
                desc.setReturnQName(new QName("", name + "Return"));
            }
            desc.setStyle(Style.RPC);
            desc.setUse(Use.ENCODED);
            // A fault comes as {ns}fault. Its detail type is the exception's simple name in the
            // pal namespace, e.g. {PAL_NS}UserImplException, for both stubs.
            desc.addFault(new FaultDesc(new QName(ns, "fault"), fault.getName(), new QName(PAL_NS, fault.getSimpleName()), true));
        }
    }

    /** The xml type of String, int, long, boolean, String[] and String[][] in the service namespace ns. */
    private static QName xmlType(String ns, Class<?> cls) {
        if (cls == String[].class) return new QName(ns, "ArrayOf_xsd_string");
        if (cls == String[][].class) return new QName(ns, "ArrayOfArrayOf_xsd_string");
        if (cls == String.class) return XSD_STRING;
        // Only primitive classes get an xsd type name this way: int.class gives xsd:int,
        // long.class gives xsd:long, boolean.class gives xsd:boolean.
        return new QName(XSD_STRING.getNamespaceURI(), cls.getName()); // xsd:int, xsd:long, xsd:boolean
    }

    /** Type mappings registered on the first call: class, xml type, serializer and deserializer factory. */
    private final List<Object[]> mappings = new ArrayList<Object[]>();

    SoapBindingStub(javax.xml.rpc.Service service) {
        // A service passed in must be an Axis Service, because the cast below needs one.
        super.service = service == null ? new Service() : service;
        ((Service) super.service).setTypeMappingVersion("1.2");
    }

    /** Maps an array class to an encoded array of the given component type. */
    void mapArray(Class<?> cls, QName xmlType, QName componentType) {
        // Array entries hold factory instances and bean entries hold factory classes. createCall
        // tells the two apart by whether the third entry is a Class.
        mappings.add(new Object[] {cls, xmlType, new ArraySerializerFactory(componentType, null), new ArrayDeserializerFactory()});
    }

    /** Maps an exception class carried in a fault detail to a bean of the given xml type. */
    void mapBean(Class<?> cls, QName xmlType) {
        mappings.add(new Object[] {cls, xmlType, BeanSerializerFactory.class, BeanDeserializerFactory.class});
    }

    protected Call createCall() throws RemoteException {
        try {
            Call call = super._createCall();
            // The session, credentials, endpoint, timeout, port and properties set on the stub are
            // copied onto each new Call.
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            Enumeration<Object> keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                call.setProperty(key, super.cachedProperties.get(key));
            }
            // The type mappings go into the service's registry, so they are registered once,
            // on the first call.
            synchronized (this) {
                // Holding the lock around the check and the registration makes a concurrent call
                // wait until the mappings are in place. Subclass constructors queue them, so they
                // exist before any call is made.
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
                    for (Object[] m : mappings) {
                        if (m[2] instanceof Class) {
                            call.registerTypeMapping((Class<?>) m[0], (QName) m[1], (Class<?>) m[2], (Class<?>) m[3], false);
                        } else {
                            call.registerTypeMapping((Class<?>) m[0], (QName) m[1], (org.apache.axis.encoding.SerializerFactory) m[2],
                                    (org.apache.axis.encoding.DeserializerFactory) m[3], false);
                        }
                    }
                }
            }
            return call;
        }
        catch (Throwable t) {
            // Any failure here, including a RemoteException, comes out wrapped in this AxisFault.
            throw new AxisFault("Failure trying to get the Call object", t);
        }
    }

    /**
     * Sends the operation with these arguments and returns its answer as the operation's return
     * class (a primitive boxed; null for void). A fault whose detail is a RemoteException or the
     * operation's exception is thrown as that detail, any other as the AxisFault itself.
     */
    <E extends Exception> Object invoke(Op<E> op, Object[] args) throws RemoteException, E {
        // This is checked before a Call is built, so without an endpoint no type mapping gets
        // registered.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call call = createCall();
        call.setOperation(op.desc);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI("");
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        // Qualifies the operation element with the stub's namespace, e.g. {NS of
        // UserImplSoapBindingStub}createUser.
        call.setOperationName(new QName(op.ns, op.desc.getName()));
        setRequestHeaders(call);
        setAttachments(call);
        try {
            Object resp = call.invoke(args);
            // An answer that is a RemoteException is thrown, not returned.
            if (resp instanceof RemoteException) {
                throw (RemoteException) resp;
            }
            extractAttachments(call);
            Class<?> ret = op.desc.getReturnClass();
            // Void operations have no return class set.
            if (ret == null) {
                return null; // void
            }
            // as it comes when it already is of the return class, else converted
            Class<?> type = ret.isPrimitive() ? JavaUtils.getWrapperClass(ret) : ret;
            // An int operation's answer arrives as Integer and is returned unchanged. A null
            // answer passes only for object return classes.
            if (type.isInstance(resp) || (resp == null && !ret.isPrimitive())) {
                return resp;
            }
            // Any other answer is converted, e.g. an array or number of another class into the
            // declared return class.
            return JavaUtils.convert(resp, ret);
        } catch (AxisFault f) {
            if (f.detail instanceof RemoteException) {
                throw (RemoteException) f.detail;
            }
            // A detail of a different exception type, such as CoAxException on a UserImpl
            // operation, is not matched here and comes out as the AxisFault itself.
            if (op.fault.isInstance(f.detail)) {
                throw op.fault.cast(f.detail);
            }
            throw f;
        }
    }
}
