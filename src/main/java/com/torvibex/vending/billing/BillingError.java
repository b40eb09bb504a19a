/*
 * Failure codes passed to ResultDispatcher.fail; the trailing comments give each constant's
 * ordinal, so reordering or inserting constants shifts those positions.
 */
package com.torvibex.vending.billing;

public enum BillingError {
	AUTHENTICATION_UNDEFINED,			/*0*/
	AUTHENTICATION_CANCELED,			/*1*/
	BIND_FAIL,							/*2*/
	PAYMENT_CANCELLED,					/*3*/
	PAYMENT_FAILED,						/*4*/
	PAYMENT_NO_DATA_IAP,				/*5*/
	INVALID_IAP_PACKAGE,				/*6*/
	NOTFOUND_IAP_PACKAGE,				/*7*/
	UNDEFINED,							/*8*/
	PAYMENT_VERIFY_FAILED,				/*9*/
	GET_PURCHASED_FAIL,					/*10*/
	UPDATE_IAP_PACKAGE,					/*11*/
	GET_AVALIABLE_FAIL,					/*12*/
	INIT_IAP_FAIL,						/*13*/
	PRODUCT_DOES_NOT_EXIST,				/*14*/
	ALREADY_PURCHASED					/*15*/
}
