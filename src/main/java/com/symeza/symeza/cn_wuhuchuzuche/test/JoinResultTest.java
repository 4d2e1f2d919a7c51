/*
 * Empty JUnit test case; its test method and main do nothing.
 */
package com.symeza.symeza.cn_wuhuchuzuche.test;

import junit.framework.TestCase;

public class JoinResultTest extends TestCase {

	public void testCheckResult() {
		
	}

	public static void main(String[] args) {
	}

}
