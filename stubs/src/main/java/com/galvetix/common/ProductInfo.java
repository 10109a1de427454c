/* Stand-in for the maker's com.galvetix.common library (not served by any registry): the product
 * name, version and notices shown in logs and pages, set once at start-up (see PbxProductInfo). */
package com.galvetix.common;

public class ProductInfo {

	private static String productName = "";
	private static String version = "";
	private static String revision = "";
	private static String copyright = "";
	private static String date = "";
	private static String productCode = "";

	public ProductInfo() {
	}

	public static String getProductName() { return productName; }
	public static String getVersion() { return version; }
	public static String getRevision() { return revision; }
	public static String getCopyright() { return copyright; }

	public static void setProductName(String s) { productName = s; }
	public static void setVersion(String s) { version = s; }
	public static void setRevision(String s) { revision = s; }
	public static void setCopyright(String s) { copyright = s; }
	public static void setDate(String s) { date = s; }
	public static void setProductCode(String s) { productCode = s; }
}
