/*
 * Declares an empty interface with no constants or methods.
 */
package com.alrorel.englishdeep.constants;

public interface PaymentContsant {
}
