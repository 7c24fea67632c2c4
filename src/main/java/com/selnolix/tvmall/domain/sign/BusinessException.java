/*
 * Checked exception type with only the default constructor and no fields.
 */
package com.selnolix.tvmall.domain.sign;

public class BusinessException extends Exception {
}
