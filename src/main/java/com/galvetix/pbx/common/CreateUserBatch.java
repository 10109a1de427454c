/*
 * An entry point whose main method is empty, so running it does nothing.
 */
package com.galvetix.pbx.common;

public class CreateUserBatch {

	public static void main(String[] args) throws Exception {
	}
}
