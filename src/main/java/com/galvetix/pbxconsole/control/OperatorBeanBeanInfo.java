package com.galvetix.pbxconsole.control;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/************************************************************************
 * Bean information for OperatorBean.
 *********************************************************************************************************************************/
public class OperatorBeanBeanInfo extends SimpleBeanInfo {

	/************************************************************************
	 * Creates a property descriptor for OperatorBean.
	 * @param name 
	 * @param desc
	 * @param bound
	 * @return
	 * @throws java.beans.IntrospectionException
	 *********************************************************************************************************************************/
	protected PropertyDescriptor prop(String name, String desc,
			boolean bound) throws IntrospectionException {
		// The names must match getter/setter pairs on OperatorBean, or the constructor throws
		// IntrospectionException.
		PropertyDescriptor prop = new PropertyDescriptor(name,
				OperatorBean.class);
		prop.setShortDescription(desc);
		// A bound property is one whose changes the bean announces through PropertyChangeEvent.
		prop.setBound(bound);
		return prop;
	}

	/************************************************************************
	 * Creates a property descriptor with a property editor class.
	 * @param name
	 * @param desc
	 * @param bound
	 * @param editorClass
	 * @return
	 * @throws java.beans.IntrospectionException
	 *********************************************************************************************************************************/
	protected PropertyDescriptor prop(String name, String desc,
			boolean bound, Class editorClass) throws IntrospectionException {
		System.out.println("Set editor for property " + name);
		// Builds the descriptor first, so the same name and bound rules apply before the editor is
		// attached.
		PropertyDescriptor prop = prop(name, desc, bound);
		prop.setPropertyEditorClass(editorClass);
		return prop;
	}

	/************************************************************************
	 * Returns the descriptors of the exposed properties, or null on failure.
	 * @return
	 *********************************************************************************************************************************/
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Only these two properties are exposed; any other OperatorBean property is hidden
			// from bean tools.
			PropertyDescriptor[] props = { prop("pbxAddress",
					"IP Address of PBX Server", false), prop("pbxPort",
					"Port Number of PBX Server", false) };
			return props;
		} catch (IntrospectionException ex) {
			System.out
					.println("getPropertyDescriptors() failed for OperatorBean: "
							+ ex.getMessage());
			// Returning null makes the Introspector fall back to reflection on OperatorBean, so a
			// bad name exposes every property instead of none.
			return null;
		}
	}

	
}
