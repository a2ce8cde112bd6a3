/*
 * Declares an empty package-private class with no members.
 */
package com.garnetor.wasp.tools.makeear;

class MakeEarFactoryClosure
{

}
