/*
 * Checked exception type that adds no members, so any method that throws it must declare it.
 */
package com.selnolix.tvmall.domain.kkserver.sign;

public class BusinessException extends Exception {

}
