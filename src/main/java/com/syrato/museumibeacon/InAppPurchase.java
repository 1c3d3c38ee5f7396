/*
 * Declares an empty class with no fields or methods.
 */
package com.syrato.museumibeacon;

public class InAppPurchase
{
}
