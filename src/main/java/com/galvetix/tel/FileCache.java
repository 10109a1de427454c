/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvetix.tel;

public class FileCache
{
}
