/*
 * Empty package-private class with no members.
 */
package com.dalsaria.dangbeipaysdknew.utils;

class PayStub {
}
