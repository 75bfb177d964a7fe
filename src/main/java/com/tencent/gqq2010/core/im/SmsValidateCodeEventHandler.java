/*
 * A callback interface for SMS validation codes: it receives a validation result, the details of a
 * validation, and notice that a code has expired.
 */
package com.tencent.gqq2010.core.im;

public abstract interface SmsValidateCodeEventHandler {
	public abstract void onSmsValidateResult(byte validateResult, byte reason,
			String validatePhone, byte[] addition);
	public abstract void onSmsValidateDetail(byte status, long uin,
			byte clientIP, String phone, byte countryId, byte provinceId, String cityName, long enableTime, byte type, byte additionMsg);
	public abstract void onSmsCodeExpired();
}
