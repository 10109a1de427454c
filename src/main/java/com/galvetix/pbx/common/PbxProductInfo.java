/*
 * Keeps the product metadata in static fields and copies them into ProductInfo through set.
 */
package com.galvetix.pbx.common;

import com.galvetix.common.ProductInfo;
import com.galvetix.sipadmin.OssProductInfo;

public class PbxProductInfo extends ProductInfo {

    public static String PRODUCT = "Northwind PBX";
    public static String VERSION = OssProductInfo.VERSION;
    public static String REVISION = "167-454";
    public static String COPYRIGHT = "Copyright (C) 2003-2007 Northwind Labs Co.  All rights reserved.";
    public static String DATE = "Jul 26, 2007";
    public static final String PRODUCT_CODE = "p";

    public static void set(String productname) {
        if(productname == null) {
            setProductName(PRODUCT);
        } else {
            setProductName(productname);
        }
        setVersion(VERSION);
        setProductCode(PRODUCT_CODE);
        setCopyright(COPYRIGHT);
        setRevision(REVISION);
        setDate(DATE);
    }
}
