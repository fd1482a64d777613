/*
 * Declares an empty class with no fields or methods.
 */
package com.lf.coupon;

public class MeizuReceiver {
}
