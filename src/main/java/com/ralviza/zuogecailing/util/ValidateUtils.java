package com.ralviza.zuogecailing.util;

/**
 * 与 ValidateUtil 相同
 */
public class ValidateUtils extends ValidateUtil {
}
